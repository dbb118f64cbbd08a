#!/bin/bash
# Unpacks the support-library AARs that Maven copied to <build dir>/aar, puts their classes on the
# class path (<build dir>/classes), and runs aapt over the app's resources and theirs to make R.java
# and <build dir>/resources.ap_. Run by Maven at generate-sources (see pom.xml), with the build
# directory (default target) as its argument.
set -e
cd "$(dirname "$0")/.."
BASE="$(pwd)"
OUT="${1:-$BASE/target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$OUT/generated-sources/r"
mkdir -p "$OUT/aar-unpacked" "$OUT/generated-sources/r" "$OUT/classes" "$OUT/test-classes/com/android/tools"

RES_ARGS=()
PACKAGES=()
for aar in "$OUT"/aar/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$OUT/aar-unpacked/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$OUT/classes" -x 'META-INF/*' 2>/dev/null || true
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

EXTRA="$(IFS=:; echo "${PACKAGES[*]}")"
aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" \
    --extra-packages "$EXTRA" \
    -J "$OUT/generated-sources/r" \
    -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.dalsarel
PROPS
