#!/usr/bin/env bash
# Unpacks each AAR's classes.jar into the class output (androidx.test:monitor into the test classes), makes R for com.s9h.megatv and for each unpacked AAR's package with aapt, links the resource APK,
# and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-$PWD/target}"
mkdir -p "$T/generated-sources/r" "$T/test-config/com/android/tools"
args=(); pkgs=()
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"
  out="$T/classes"; [ "$(basename "$d")" = test-monitor ] && out="$T/test-classes"
  mkdir -p "$out"; unzip -qo "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/megatv-res.apk"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/megatv-res.apk
android_custom_package=com.s9h.megatv
PROPS
