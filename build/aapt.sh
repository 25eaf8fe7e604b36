#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, res for aapt), then lets Debian's aapt
# make R for the app and each AAR package, and the resource APK that Robolectric loads.
# $1: the main AARs, $2: the test-only AARs (both colon-separated, in Maven's order).
set -e
t=target
mkdir -p $t/aar $t/classes $t/test-aar-classes $t/generated-sources/r
res=""
pkgs=""
unpack() { # aar, classes folder
    local d=$t/aar/$(basename "$(dirname "$(dirname "$(dirname "$1")")")")-$(basename "$1" .aar)
    rm -rf "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do # exit 11: nothing was left out
        [ ! -f "$j" ] || unzip -qqo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
    done
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    return 0
}
for a in ${1//:/ }; do unpack "$a" $t/classes; done
for a in ${2//:/ }; do res0=$res pkgs0=$pkgs; unpack "$a" $t/test-aar-classes; res=$res0 pkgs=$pkgs0; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
    --extra-packages "${pkgs#:}" -J $t/generated-sources/r -F $t/resources.ap_
