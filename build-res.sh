#!/usr/bin/env bash
# Unpacks each AAR, puts its classes on the class path (target/classes) and makes R and
# target/resources.ap_ with Debian's aapt, then writes Robolectric's test_config.properties.
# uCrop's AAR is first made AndroidX by Jetify.java.
set -e
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=""; P=""
for a in "$T"/aar-files/*.aar; do
    d="$T/aars/$(basename "$a" .aar)"
    if [ ! -d "$d" ]; then
        # uCrop is built on the old support library: Jetifier rewrites it to AndroidX first.
        case "$(basename "$a")" in ucrop-*)
            java -cp "$JETIFIER_CP" Jetify.java "$a" "$T/jetified.aar" && a="$T/jetified.aar";;
        esac
        mkdir -p "$d"; unzip -qo "$a" -d "$d"
    fi
done
for d in "$T"/aars/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    [ -d "$d/res" ] && S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F "$T/resources.ap_" --extra-packages "top.tordedor.foundation$P"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
    "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > "$T/test-classes/com/android/tools/test_config.properties"
