#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aar (their classes into
# target/classes, their res/ kept for aapt), makes R for the app and the support packages with Debian's
# aapt from src/main/res and the manifest, and writes the resource APK and the config Robolectric reads.
# It also generates Java from src/main/aidl with Debian's aidl and from src/main/proto with Debian's protoc.
set -euo pipefail
target=$1
framework_res=$2
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/android
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-unpacked"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/classes"; fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I "$framework_res" -F "$target/resources.ap_"

# The types the .aidl files use that are written in Java are declared in src/main/aidl-decl/declarations.aidl.
find "$base/src/main/aidl" -name '*.aidl' -exec aidl --lang=java -p "$base/src/main/aidl-decl/declarations.aidl" \
  -I "$base/src/main/aidl" -o "$gen" {} +

protoc --proto_path="$base/src/main/proto" --java_out="$gen" "$base"/src/main/proto/*.proto

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dorrivik.MOLN
PROPS
