#!/usr/bin/env bash
# Run by Maven: unpacks the AARs' classes, and has aapt make the R classes and the resources apk
# that Robolectric's test_config reads.
set -eu
cd "$(dirname "$0")/../target"
rm -rf aar-x && mkdir -p aar-x gen classes test-classes/com/android/tools
res=() pkgs=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then (cd classes && jar xf "../$j"); fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
manifest=$(cd ../src/main && pwd)/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen \
  --custom-package com.brinedor.weather.widget --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$manifest" "$PWD/resources.ap_" com.brinedor.weather.widget \
  > test-classes/com/android/tools/test_config.properties
