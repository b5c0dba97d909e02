#!/usr/bin/env bash
# Makes R (for the app and for each AAR package that loads its own R) and the resources package
# with Debian's aapt, and tells Robolectric where they are (com/android/tools/test_config.properties).
# $1: src/main (AndroidManifest.xml, res/, assets/), $2: the AARs' resources (aars/unpack.sh), $3: target.
set -euo pipefail
main=$1 aarres=$2 target=$3
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen" "$target/generated-test-resources/com/android/tools"
args=(-S "$main/res")
for dir in "$aarres"/*/res; do args+=(-S "$dir"); done
[ -d "$main/assets" ] && args+=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "com.gardafen.members.sdk:com.ixsafen.android.sdk.capture:app.resources:$(paste -sd: "$aarres/packages")" \
  "${args[@]}" -J "$gen" -F "$target/resources.ap_"
package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$main/AndroidManifest.xml" | head -n 1)
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
