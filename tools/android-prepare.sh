#!/usr/bin/env bash
# Run by Maven in generate-sources (exec-maven-plugin, see pom.xml); needs the Debian
# packages aapt, android-framework-res and unzip.
# maven-dependency-plugin has copied the AARs to target/aar/main (compile/runtime scope)
# and target/aar/test (test scope). This script
#  1. unpacks every AAR's classes.jar (and libs/*.jar) into target/classes, or
#     target/test-classes for test-scope AARs (androidx.test:monitor ...);
#  2. runs aapt over src/main/res plus the res/ of every AAR: writes R.java for the app
#     package and for every AAR package that has resources (android.support.v7.appcompat.R,
#     ...) into target/generated-sources/aapt, and the compiled resources to target/app.ap_;
#  3. writes target/test-classes/com/android/tools/test_config.properties, which points
#     Robolectric at the manifest and the resource apk.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
manifest=$base/src/main/AndroidManifest.xml
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
  echo "android-prepare: run 'apt-get install -y aapt android-framework-res unzip' first" >&2
  exit 1
fi
package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$out/aar-x" "$out/generated-sources/aapt"
mkdir -p "$out/aar-x" "$out/generated-sources/aapt" "$out/classes" "$out/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
pkgs=()
for scope in main test; do
  dest=$out/classes
  if [ "$scope" = test ]; then dest=$out/test-classes; fi
  for aar in "$out/aar/$scope"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    d=$out/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    if [ "$scope" = main ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ "$scope" = main ] && [ -s "$d/R.txt" ]; then pkgs+=("$(package_of "$d/AndroidManifest.xml")"); fi
  done
done
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$out/generated-sources/aapt" \
  -F "$out/app.ap_" \
  ${extra:+--extra-packages "$extra"}
# The app keeps its own checked-in Manifest class (src/main/java/.../Manifest.java): drop aapt's copy.
find "$out/generated-sources/aapt" -name Manifest.java -delete

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/app.ap_
android_custom_package=$(package_of "$manifest")
PROPS
