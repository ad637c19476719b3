#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes, where javac
# and surefire find them) and links their resources with the app's through Debian's aapt2: R.java for
# the app and every library package, and a resource APK that Robolectric reads.
set -euo pipefail
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.garlabex.videomaker.effects
EXTRA_PACKAGES=(app.ads app.gallery.media app.gallery.picker)
mkdir -p "$T/aar" "$T/aapt" "$T/classes" "$T/generated-sources/r"
libs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -f "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"
    done
    touch "$dir/.unpacked"
  fi
  case "$name" in support-*) continue ;; esac   # old support library: classes only
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$T/aapt/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/aapt/$name.zip"
    libs+=("$T/aapt/$name.zip")
    EXTRA_PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/aapt/app.zip"
aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
link=(-I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay
      --custom-package "$APP_PACKAGE" --java "$T/generated-sources/r" -o "$T/resources.apk")
[ -d src/main/assets ] && link+=(-A src/main/assets)
extra=$(IFS=:; echo "${EXTRA_PACKAGES[*]}")
for lib in "${libs[@]}"; do link+=(-R "$lib"); done
aapt2 link "${link[@]}" --extra-packages "$extra" -R "$T/aapt/app.zip"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.apk
android_custom_package=$APP_PACKAGE
PROPS
