#!/bin/bash
# Build step run by Maven (antrun, generate-sources), argument: the build directory.
# Unpacks each AAR that copy-dependencies put in target/aar: its classes go into target/classes (so javac
# and the tests see them), its res/ is linked with the app's by Debian's aapt, which writes the R classes
# (the app's and each library's) and the resource APK that Robolectric reads in its default (binary) mode.
set -e
t=$1; cd "$(dirname "$0")"
res_args=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar); d="$t/aar/$n"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' >/dev/null || true
  [ -d "$d/res" ] || continue
  # Debian's aapt reads <item type="id"> but not the newer <id> tag.
  # It also refuses a format on an android: attribute that a styleable names again.
  find "$d/res" -name "*.xml" -path "*values*" -exec sed -i -E 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
  res_args+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$t/generated-sources/r" "$t/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  $([ -d src/main/assets ] && echo -A src/main/assets) \
  ${extra:+--extra-packages $extra}
# Robolectric finds the resources and the manifest through this file on the class path.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$t/classes/com/android/tools/test_config.properties"
