#!/usr/bin/env bash
# Unpacks the AARs' classes into the output folder and links the app's and the AARs' resources
# with Debian's aapt1 into R classes and target/resources.ap_ for Robolectric.
# Arguments: basedir, build directory, output (classes) directory, framework-res.apk.
set -e
B=$1; T=$2; O=$3; FW=$4; R=$T/generated-sources/r
mkdir -p "$O" "$R" "$T/test-classes/com/android/tools"
S=(); P=()
for a in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$O" -x 'META-INF/*' 2>/dev/null || true; fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res"); P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" \
  -I "$FW" -J "$R" -F "$T/resources.ap_" --custom-package resources --extra-packages "$(IFS=:; echo "${P[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=resources\n' \
  "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
