#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (target/classes, or target/test-classes for
# the test-only androidx.test AARs) and runs Debian's aapt over the app's and the AARs' resources:
# R for the app and each library package, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
res_args=(-S src/main/res)
packages=()
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for file in "$target"/aar/*.aar; do
    name=$(basename "$file" .aar)
    aar="$target/aar/$name"
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    dest="$target/classes"
    case "$name" in androidx.test.*) dest="$target/test-classes" ;; esac
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$dest"
    fi
    if [ "$dest" = "$target/classes" ] && [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"
# Resource ids are compiled into the classes: when R changes, the app's classes are compiled anew.
r_java="$target/generated-sources/r/com/ixlerel/dev423122/app794532/R.java"
r_sum=$(md5sum "$r_java" | cut -d' ' -f1)
if [ "$r_sum" != "$(cat "$target/r.md5" 2>/dev/null)" ]; then
    rm -rf "$target/classes/com/ixlerel" "$target/test-classes/com/ixlerel"
    echo "$r_sum" > "$target/r.md5"
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixlerel.dev423122.app794532
PROPS
