/*
 * Binds the views of the activity_web_forum layout. inflate builds the view tree without attaching
 * it, adds it to the parent if asked, and passes the root to bind. bind finds the background
 * image, back button and web view by id and wraps them with the root in one holder whose fields
 * are final. The root must be a RelativeLayout, because bind casts it. A missing view stops
 * binding with an exception that names that view's resource.
 */
package com.fensatec.libForum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fensatec.libForum.R;

public final class ActivityWebForumBinding implements ViewBinding {

    @NonNull
    public final ImageView fnForumBg;

    @NonNull
    public final Button fnForumBtnBack;

    @NonNull
    public final WebView fnForumWebView;

    @NonNull
    private final RelativeLayout rootView;

    private ActivityWebForumBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fnForumBg,
            @NonNull Button fnForumBtnBack, @NonNull WebView fnForumWebView) {
        this.rootView = rootView;
        this.fnForumBg = fnForumBg;
        this.fnForumBtnBack = fnForumBtnBack;
        this.fnForumWebView = fnForumWebView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebForumBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebForumBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated with attach set to false and added afterwards, so the inflated root
        // is always what gets bound. With attachToParent true the parent must not be null, or
        // addView fails.
        View root = inflater.inflate(R.layout.activity_web_forum, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebForumBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.fn_forum_bg;
            ImageView fnForumBg = rootView.findViewById(id);
            if (fnForumBg == null) {
                break missingId;
            }

            id = R.id.fn_forum_btn_back;
            Button fnForumBtnBack = rootView.findViewById(id);
            if (fnForumBtnBack == null) {
                break missingId;
            }

            id = R.id.fn_forum_web_view;
            WebView fnForumWebView = rootView.findViewById(id);
            if (fnForumWebView == null) {
                break missingId;
            }

            return new ActivityWebForumBinding((RelativeLayout) rootView, fnForumBg,
                    fnForumBtnBack, fnForumWebView);
        }
        // Turns the numeric id of the first missing view into its resource name, so the exception
        // message says which view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
