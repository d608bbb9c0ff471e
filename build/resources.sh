#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, makes R.java and the
# resource package (target/resources.ap_) that Robolectric loads, as the Android build would.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/native"
# the MSA SDK's native library that the app loads, as an empty stand-in
gcc -shared -fPIC -o "$T/native/libmsaoaidsec.so" stubs/native/msaoaidsec.c
res=(-S src/main/res)
packages=(com.fensatec.libForum com.fensatec.libVideoMiniGame)
for file in "$T"/aar/*.aar; do
    aar="${file%.aar}"
    if [ ! "$aar" -nt "$file" ]; then
        rm -rf "$aar"
        unzip -qo "$file" -d "$aar"
        # Android 10's aapt reads ids only in the older <item type="id"> form
        [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M "$T/manifest/AndroidManifest.xml" \
    "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" --extra-packages "$extra" -F "$T/resources.ap_"
