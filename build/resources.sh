#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path
# (target/classes, or target/test-libs for the test-only androidx ones), and runs
# Debian's aapt over the app's resources and the AARs' resources. It writes the R classes,
# target/resources.ap_ and the config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-libs $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  out=$T/classes
  case "$name" in androidx.*) out=$T/test-libs ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' >/dev/null || [ $? = 11 ]; }
  done
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" --extra-packages "$extra" "${assets[@]}" -I "$FRAMEWORK" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.velbedex.jinri
PROPS
