#!/bin/bash
# Unzips each AAR of target/aar into target/aars/<name>/ (res/ and AndroidManifest.xml for aapt)
# and its classes into target/classes, which becomes this module's jar.
set -e
target=$1
mkdir -p "$target/classes"
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # exit 11: the jar has no file outside META-INF
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
done
true
