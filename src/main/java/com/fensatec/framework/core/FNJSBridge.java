/*
 * Carries JSON messages between native code and the Cocos script layer through JsbBridge. Incoming
 * strings are parsed in onScript and handled on the FNContext executor according to "type": events
 * go to the dispatcher, requests to the native services, and responses to a waiting callback.
 * Outgoing messages are assembled in a per-thread map, serialized, and sent on the game thread.
 * Pending requests in both directions share one static callback map keyed by request id, and a
 * callback acts only while its entry is still in the map.
 */
package com.fensatec.framework.core;

import android.os.Handler;

import androidx.annotation.Keep;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.core.pattern.FNEventDispatcher;
import com.fensatec.framework.core.pattern.FNSingleton;
import com.fensatec.framework.util.FNStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

@Keep
public class FNJSBridge {
  private static final IFNLogger s_logger = FNLogger.getLogger(FNJSBridge.class);

  /**
   * Native request ids count down from -1, giving -1, -2, -3 and so on.
   */
  private static final AtomicLong requestIdSeq = new AtomicLong(-1);
  private static final ConcurrentHashMap<Long, IResultHandler<Object, Void>> waitingCallbackMap = new ConcurrentHashMap<>();
  /**
   * Consulted in list order; registerNativeService prepends, so the lookup service added by the
   * constructor ends up after any registered service.
   */
  private static final List<INativeService> services = new ArrayList<>();
  private static final ConcurrentHashMap<String, INativeDestination> destinationMap = new ConcurrentHashMap<>();

  /**
   * A scratch map for each thread, reused by sendDataToJS so that no new map is allocated for each
   * message.
   */
  private ThreadLocal<Map<String, Object>> dataMapThreadLocal = new ThreadLocal<>();

  public static FNJSBridge getInstance() {
    return FNSingleton.getInstance(FNJSBridge.class);
  }

  public FNJSBridge() {
    // The built-in service resolves a destination through destinationMap. Returning false lets
    // onAsyncRequest try the next service, and if none answers, report "not found".
    services.add((destination, data, resultHandler) -> {
      INativeDestination dest = destinationMap.get(destination);
      if (dest != null) {
        dest.onInvoke(data, resultHandler);
        return true;
      } else {
        return false;
      }
    });

    JsbBridge.setCallback(this::onScript);

    s_logger.debug("JsbBridge Native created");
  }

  /**
   * A message from script. Parsing happens on the calling thread, and malformed JSON is logged and
   * dropped. Only the handling moves to the executor.
   */
  public void onScript(String paramJsonString, String extra) {
    s_logger.debug("onScript(\"" + paramJsonString + "\")");

    try {
      JSONObject json = new JSONObject(paramJsonString);
      // A missing "type" yields an empty string, which falls through to the unknown branch.
      String type = json.optString("type");
      Runnable r = () -> {
        if ("dispatch_event".equals(type)) {
          onDispatchEvent(json);
        } else if ("async_request".equals(type)) {
          onAsyncRequest(json);
        } else if ("async_response".equals(type)) {
          onAsyncResponse(json);
        } else {
          s_logger.debug("unknown type " + type);
        }
      };

      // With several pool threads, two messages that arrive in order may be handled out of order.
      FNContext.getInstance().getExecutorService().execute(r);
    } catch (Throwable t) {
      // Catches malformed JSON, and also the failure thrown if the executor is still null because
      // FNContext startup has not run.
      s_logger.warn(t);
    }
  }

  public void registerDestination(String name, INativeDestination destination) {
    // Registering an existing name replaces the earlier destination.
    destinationMap.put(name, destination);
  }

  public void registerNativeService(INativeService service) {
    // contains compares with equals, so the same service is never added twice; the most recently
    // registered service is asked first.
    if (!services.contains(service)) {
      services.add(0, service);
    }
  }

  public void dispatchJSEvent(String event, IJsonDataConstructor payloadConstructor) {
    sendDataToJS(dataMap -> {
      dataMap.put("type", "dispatch_event");
      dataMap.put("event", event);

      // The payload keys are written into the same top-level map after "type" and "event", so they
      // can overwrite either one.
      if (payloadConstructor != null) {
        payloadConstructor.onConstruct(dataMap);
      }
    });
  }

  public void asyncRequest(String destination, JSONObject data, int timeoutSec) {
    long requestId = requestIdSeq.getAndDecrement();

    Handler uiHandler = FNContext.getInstance().getUiThreadHandler();

    // On timeout the entry is removed without notifying anyone, and a response that arrives later
    // finds no callback and is ignored.
    Runnable timeoutHandler = () -> {
      if (waitingCallbackMap.containsKey(requestId)) {
        waitingCallbackMap.remove(requestId);
      }
    };

    // The callback acts only while its entry exists. A second call, or one made after the timeout,
    // sends nothing.
    IResultHandler<Object, Void> callback = (isSuccess, ret, error, stack) -> {
      if (waitingCallbackMap.containsKey(requestId)) {
        waitingCallbackMap.remove(requestId);
        uiHandler.removeCallbacks(timeoutHandler);
        sendDataToJS(dataMap -> {
          dataMap.put("type", "async_response");
          dataMap.put("request_id", requestId);
          dataMap.put("is_success", isSuccess);
          if (isSuccess) {
            dataMap.put("ret", ret);
          } else if (error != null) {
            dataMap.put("error", error);
            dataMap.put("error_stack", stack);
          }
        });
      }
      return null;
    };

    waitingCallbackMap.put(requestId, callback);
    // For example, timeoutSec 5 gives 5000 ms on the main looper; zero fires as soon as the main
    // thread reaches it.
    uiHandler.postDelayed(timeoutHandler, timeoutSec * 1000L);

    // The callback and timeout are registered before the request is sent, so even an immediate
    // reply finds its entry.
    sendDataToJS(dataMap -> {
      dataMap.put("type", "async_request");
      dataMap.put("request_id", requestId);
      dataMap.put("destination", destination);
      dataMap.put("data", data);
    });
  }

  private void onAsyncRequest(JSONObject input) {
    String destination = input.optString("destination");
    // A missing id becomes 0.
    long requestId = input.optLong("request_id", 0);

    JSONObject data = input.optJSONObject("data");
    // Same reply shape as in asyncRequest, but with no timeout, so the entry stays until a service
    // calls back.
    IResultHandler<Object, Void> callback = (isSuccess, ret, error, stack) -> {
      if (waitingCallbackMap.containsKey(requestId)) {
        waitingCallbackMap.remove(requestId);
        sendDataToJS(dataMap -> {
          dataMap.put("type", "async_response");
          dataMap.put("request_id", requestId);
          dataMap.put("is_success", isSuccess);
          if (isSuccess) {
            dataMap.put("ret", ret);
          } else if (error != null) {
            dataMap.put("error", error);
            dataMap.put("error_stack", stack);
          }
        });
      }
      return null;
    };

    waitingCallbackMap.put(requestId, callback);

    for (int i = 0; i < services.size(); ++i) {
      INativeService service = services.get(i);
      // The first service that returns true owns the request and is responsible for calling the
      // callback later.
      if (service.onInvoke(destination, data, callback)) {
        return;
      }
    }

    s_logger.info("destination " + destination + " not found");
    // An unresolved destination is answered at once as a failure, with the message as the error
    // and an empty stack.
    callback.doReturn(false, null, "destination " + destination + " not found", "");
  }

  private void onDispatchEvent(JSONObject input) {
    String event = input.optString("event");
    // Events with a missing or empty name are dropped; detail is null when absent or not a JSON
    // object.
    if (FNStringUtils.isNotNullOrEmpty(event)) {
      FNEventDispatcher dispatcher = FNContext.getInstance().getDispatcher();
      JSONObject detail = input.optJSONObject("detail");
      dispatcher.dispatch(event, detail);
    }
  }

  private void onAsyncResponse(JSONObject input) {
    long requestId = input.optLong("request_id", 0);
    JSONObject ret = input.optJSONObject("ret");
    boolean isSuccess = input.optBoolean("is_success", false);
    // Absent "error" or "stack" fields become null rather than empty strings.
    String error = input.optString("error", null);
    String stack = input.optString("stack", null);
    // Only ids still waiting here get an answer; unknown or timed-out ids are ignored.
    var callback = waitingCallbackMap.get(requestId);
    if (callback != null) {
      if (isSuccess) {
        callback.doReturn(true, ret, null, null);
      } else {
        callback.doReturn(false, null, error, stack);
      }
    }
  }

  private void sendDataToJS(IJsonDataConstructor dataConstructor) {
    Map<String, Object> dataMap = dataMapThreadLocal.get();
    if (dataMap == null) {
      dataMap = new HashMap<String, Object>();
      dataMapThreadLocal.set(dataMap);
    }

    // The map is empty on entry because every call clears it after serializing.
    dataConstructor.onConstruct(dataMap);
    // Serialized on the calling thread before the clear, so only the finished string crosses to
    // the game thread.
    String dataString = new JSONObject(dataMap).toString();

    dataMap.clear();

    s_logger.debug("send to JS: " + dataString);

    // Cocos expects calls into script on its game thread, so sending is posted there rather than
    // done directly.
    CocosHelper.runOnGameThread(() -> JsbBridge.sendToScript(dataString, null));
  }

  public interface IJsonDataConstructor {
    void onConstruct(Map<String, Object> dataMap);
  }

  public interface INativeService {
    boolean onInvoke(String destination, JSONObject input, IResultHandler<Object, Void> callback);
  }

  public interface INativeDestination {
    void onInvoke(JSONObject input, IResultHandler<Object, Void> callback);
  }

  /**
   * The bridge uses TReturn as Void, so implementations return null; an unsuccessful reply carries
   * error and stack instead of ret.
   */
  public interface IResultHandler<TParam, TReturn> {
    TReturn doReturn(boolean isSuccess, TParam ret, String error, String stack);
  }
}
