#!/bin/bash
# Unpacks the AARs: their classes go to target/classes; src/main/res is compiled with their resources
# into an APK of resources and the R classes.
set -euo pipefail
aars=$1 target=$2
res=(-S src/main/res) pkgs=()
# the app's assets (release notes) go into the same APK
[ -d src/main/assets ] && res+=(-A src/main/assets)
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? = 11 ]
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # androidx.core's resources repeat those of the support library under the same names: only the latter
  # are linked (WorkManager's own resources are linked: it reads them)
  [[ $pkg != androidx.core && -d $d/res && -n $(ls -A "$d/res") ]] || continue
  res+=(-S "$d/res") pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorvirel.playerprp
P
