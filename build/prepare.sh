#!/usr/bin/env bash
# Unpacks the libraries' .aar files (classes onto the class path, res for aapt) and runs Debian's
# aapt to make R for the app and for each library package. Called by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
unpack() { # aar, classes folder
  local a=$1 d=$T/aar-x/$(basename "$1" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || true
  done
  return 0
}
res=(-S src/main/res -S stubs/res); pkgs=(com.mukesh.countrypicker)
for a in $T/aars/main/*.aar; do
  unpack "$a" $T/classes
  d=$T/aar-x/$(basename "$a" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/aars/test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  "${res[@]}" --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.velraren\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
