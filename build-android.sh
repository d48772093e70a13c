#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources) in target/: unpacks the AARs' classes (the app's to
# classes/, those only the tests use to test-classes/), runs aapt for R and the resource APK,
# writes the test_config.properties Robolectric reads that APK from, and makes the key of the
# file server stand-in that the tests start.
set -e
base=$1 package=$2 framework=$3
mkdir -p classes test-classes/com/android/tools generated-sources/r unpacked
for aar in aars/test/*.aar; do
  name=$(basename "$aar" .aar) out=test-classes
  [ -f "aars/main/$name.aar" ] && out=classes
  rm -rf "unpacked/$name"
  unzip -q -o "$aar" -d "unpacked/$name"
  [ ! -f "unpacked/$name/classes.jar" ] || unzip -q -o "unpacked/$name/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S unpacked/appcompat-v7/res -I "$framework" --extra-packages android.support.v7.appcompat \
  -J generated-sources/r -F resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" "$package" > test-classes/com/android/tools/test_config.properties
[ -f file-server.p12 ] || keytool -genkeypair -keystore file-server.p12 -storetype PKCS12 -storepass changeit \
  -alias files.example -keyalg RSA -dname CN=files.example -ext SAN=dns:files.example -validity 3650 2>/dev/null
