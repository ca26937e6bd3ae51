#!/usr/bin/env bash
# Unpacks each AAR's classes onto the class path and links all resources with Debian's aapt:
# R.java for the app and every package that uses an R, the resource APK, and Robolectric's config.
set -euo pipefail
T=target
mkdir -p "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=com.evbelor.base:com.evbelor.lib_colorprt:com.evbelor.modulemt53:com.evbelor.module.image
[ -f stubs/r-packages.txt ] && pkgs="$pkgs:$(paste -sd: stubs/r-packages.txt)"
for a in "$T"/aar/*.aar; do
  d="${a%.aar}"
  [ -d "$d" ] || { unzip -qo "$a" -d "$d"; [ -d "$d/res" ] && python3 build/fixres.py "$d/res"; }
  [ -f "$d/classes.jar" ] && unzip -qn "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qn "$j" -d "$T/classes"; done
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in android.support.*) continue;; esac  # classes only: its resources repeat AndroidX's
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# the video player still names support-library classes: point them at AndroidX, as Android's jetifier does
java -cp "$T/tools/asm-9.6.jar:$T/tools/asm-tree-9.6.jar:$T/tools/asm-commons-9.6.jar" build/Jetify.java "$T/classes/cn/jzvd"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$pkgs" $( [ -d src/main/assets ] && echo -A src/main/assets )
here=$(pwd)
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$T/resources.ap_
android_merged_assets=$here/src/main/assets
android_custom_package=com.evbelor.dophoto
P
