#!/usr/bin/env bash
# Android build steps Maven has no plugin for: puts the unpacked AARs' classes on the class paths,
# makes R and the resource table with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/assets"
res_args=() packages=()
for file in "$T"/aar-files/*.aar; do
    aar="$T/aars/$(basename "$file" .aar)/"
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
done
for aar in "$T"/aars/*/; do
    out="$T/classes"
    case "$aar" in *monitor*|*espresso*) out="$T/test-classes" ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && res_args+=(-S "$aar/res")
    [ -s "$aar/R.txt" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" -I "$FRAMEWORK" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath "$T/assets")
android_custom_package=kr.co.evvavel.jo1
PROPS
