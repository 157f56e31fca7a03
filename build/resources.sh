#!/usr/bin/env bash
# Run by Maven at generate-sources: makes the AARs that Maven copied to target/aar usable.
# Each runtime AAR's classes go to target/classes and its res/ joins the one aapt run that makes
# R (the app's and each library's) and the binary resources; the test AARs that Robolectric
# brings go to target/test-classes. Then writes Robolectric's test_config.properties, and, once,
# the stand-in backend's TLS key and certificate (see stubs/backend/StandInBackend.java) with the
# JDK's keytool; $1 is the JDK's home (Maven's java.home), else keytool is taken from the PATH.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
gen=$target/generated-sources/r
rm -rf "$target/aar-unpacked" "$gen"
mkdir -p "$target/aar-unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-unpacked/$name
  unzip -q -o "$aar" -d "$dir"
  case "$name" in
    monitor-*|espresso-idling-resource-*) out=$target/test-classes ;;
    *) out=$target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  [ "$out" = "$target/test-classes" ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.fentario.babyhuts
PROPS
# Kept once made (the certificate is written last), so a rebuild leaves a running stand-in's alone.
if [ ! -f "$target/backend.crt" ]; then
  rm -f "$target/backend.p12"
  keytool=${1:+$1/bin/}keytool
  "$keytool" -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=www.appserver.example" -ext "SAN=dns:www.appserver.example,dns:www.shop.example" \
    -keystore "$target/backend.p12" -storetype PKCS12 -storepass standin -keypass standin
  "$keytool" -exportcert -rfc -alias backend -keystore "$target/backend.p12" -storepass standin \
    -file "$target/backend.crt"
fi
