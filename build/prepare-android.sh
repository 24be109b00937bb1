#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class paths
# (target/classes, or target/test-classes for the test-only ones), then lets aapt make the R classes
# and the resource apk that Robolectric loads. Run by exec-maven-plugin in generate-sources.
set -euo pipefail
framework_res=$1
target=target
unpacked=$target/aars/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_dirs=()
packages=()
unpack() { # $1 aar, $2 class folder
    local aar=$1 name dir
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # a library package gets an R when its classes read it; android.support.compat keeps its own R.java
        if [ -n "$pkg" ] && [ "$pkg" != android.support.compat ] && [ -f "$dir/classes.jar" ] \
            && [ "$(unzip -p "$dir/classes.jar" | grep -a -c "${pkg//.//}/R\\$")" != 0 ]; then
            packages+=("$pkg")
        fi
    fi
}

for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=com.android.jiajuol.commonlib
for pkg in "${packages[@]}"; do extra=$extra:$pkg; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_dirs[@]}" -I "$framework_res" "${assets[@]}" \
    --custom-package android.decorate.gallery.lorlaren.com --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
