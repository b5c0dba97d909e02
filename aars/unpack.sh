#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1/aar/{main,test}:
#  - $1/aar-classes.jar, $1/aar-test-classes.jar: the classes of all AARs of each set, merged;
#  - $1/aar-res/NAME/res and $1/aar-res/packages: each AAR's resources and its package, for aapt.
# Debian's aapt (Android 10) reads older resource syntax, so the resources are put in that form:
# <id name=".."/> becomes <item type="id" name=".."/>, an android: attribute in a declare-styleable
# loses its format (aapt takes it for a redefinition), and layouts' @id/ references become @+id/.
set -euo pipefail
target=$1
rm -rf "$target/aar-unpacked" "$target/aar-res"
mkdir -p "$target/aar-res"
: > "$target/aar-res/packages"
for set in main test; do
  classes="$target/aar-unpacked/$set-classes"
  mkdir -p "$classes"
  for aar in "$target/aar/$set"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-unpacked/$set/$name"
    mkdir -p "$dir"
    unzip -oq "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -oq "$jar" -d "$classes"
    done
    if [ "$set" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      mkdir -p "$target/aar-res/$name"
      cp -r "$dir/res" "$target/aar-res/$name/res"
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1 >> "$target/aar-res/packages"
    fi
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
  (cd "$classes" && jar cf "$target/aar-$( [ "$set" = main ] && echo classes || echo test-classes ).jar" .)
done
find "$target/aar-res" -path '*/values*/*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
find "$target/aar-res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
