#!/bin/bash
# Run by the pom at generate-sources: puts each unpacked AAR's classes on the class path
# (target/classes), has Debian's aapt write R for the app's R packages and for every library
# that has resources, and writes the resource apk and test_config.properties that Robolectric reads.
set -euo pipefail
target=$1 joined=$2
base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes
mkdir -p "$classes/com/android/tools" "$target/aar"
res_args=(); [ -d "$base/src/main/res" ] && res_args=(-S "$base/src/main/res")
packages=com.netease.android.cloudgame.gaming:com.netease.android.cloudgame.commonui:com.netease.android.cloudgame.plugin:com.netease.android.cloudgame.plugin.image:com.netease.android.cloudgame.plugin.pay:com.netease.android.cloudgame.tools
for file in "$target"/aar-files/*.aar; do
  aar=$target/aar/$(basename "$file" .aar)/
  [ "$aar" -nt "$file" ] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  if [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ]; then
    res_args+=(-S "${aar}res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" -J "$joined" -F "$target/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
