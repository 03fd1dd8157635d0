#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that the dependency plugin
# copied to target/aar/{main,test}, puts their classes on the classpath (target/classes,
# target/test-classes), and runs aapt once over the app's and the AARs' resources, which makes both
# R.java and the resources apk, so their ids agree. Robolectric finds the apk and the manifest
# through com/android/tools/test_config.properties on the test classpath.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar/ex" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar/ex"
res=() pkgs=()
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    ex=$t/aar/ex/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$ex"
    for jar in "$ex"/classes.jar "$ex"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ $scope = main ] && [ -d "$ex/res" ] && [ -n "$(ls -A "$ex/res")" ]; then
      res+=(-S "$ex/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$ex/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.alnedex.gzgw
PROPS
