#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar (and target/test-aar for the tests), puts
# their classes beside the project's, then has Debian's aapt make R and target/resources.ap_.
set -e
cd target
res=""
packages=""
for dir in aar test-aar; do
    out=classes
    [ "$dir" = test-aar ] && out=test-classes
    mkdir -p "$out"
    for aar in "$dir"/*.aar; do
        [ -e "$aar" ] || continue
        unpacked="${aar%.aar}"
        rm -rf "$unpacked"
        unzip -qo "$aar" -d "$unpacked"
        [ -f "$unpacked/classes.jar" ] && unzip -qo "$unpacked/classes.jar" -d "$out"
        if [ "$dir" = aar ] && [ -d "$unpacked/res" ]; then
            res="$res -S $unpacked/res"
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
    -J generated-sources/r -F resources.ap_
