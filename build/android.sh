#!/bin/bash
# Puts the Android pieces that Maven can't handle on its own in place (run by pom.xml at
# generate-sources, from the project root):
#  1. each AAR's classes.jar unpacked into target/classes (androidx.test ones, used by
#     Robolectric only, into target/test-classes);
#  2. aapt links the manifest, res/ and assets/ into target/resources.ap_ and writes
#     com.wa.sdk.wa.R and android.support.compat.R into target/generated-sources/r;
#  3. Robolectric is pointed at the apk, manifest and assets through test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-unpacked
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'res/*' -d "$dir" 2>/dev/null || unzip -q -o "$aar" 'classes.jar' -d "$dir"
    fi
    case "$name" in
        androidx.test.*) dest=$T/test-classes ;;
        *) dest=$T/classes ;;
    esac
    unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$dest"
done
COMPAT_RES=$(ls -d $T/aar-unpacked/com.android.support.support-compat-*/res)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S "$COMPAT_RES" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    --custom-package com.wa.sdk.wa \
    --extra-packages android.support.compat \
    -J $T/generated-sources/r \
    -F $T/resources.ap_
ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$ROOT/$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
PROPS
