#!/bin/bash
# Makes R for com.torsalia, com.torsalia.common and every library package that has resources, the
# resource package Robolectric reads, and the test config that points Robolectric at both.
set -e
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
target=$app/target
res=()
packages=com.torsalia.common
for dir in "$root"/android-libs/target/aars/*/; do
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -J "$target/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
# the project keeps its own com.torsalia.Manifest
rm -f "$target/generated-sources/r/com/torsalia/Manifest.java"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.torsalia
PROPERTIES
