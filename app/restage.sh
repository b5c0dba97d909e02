#!/usr/bin/env bash
# Rewrites app/staging.txt with the files of src/main/java that don't compile together with the
# rest: starts from the Kotlin files failing in the last full compile (run app/full-compile.sh first),
# then leaves out each file with errors until Kotlin and javac pass on what is left.
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/app/target/restage
rm -rf "$out" && mkdir -p "$out"
cd "$root/src/main/java"
find . -type f | sed 's|^\./||' | sort > "$out/all"
grep -oE '^[^ :]+\.(kt|java):[0-9]+:[0-9]+: error' "$root/app/target/full-compile/kotlin.log" | cut -d: -f1 \
  | sed 's|^src/main/java/||' | sort -u > "$out/excluded"
extra=("$root/app/target/generated-sources/r")
[ -d "$root/stubs" ] && extra+=("$root/stubs")
while true; do
  comm -23 "$out/all" "$out/excluded" > "$out/set"
  rm -rf "$out/classes" && mkdir -p "$out/classes"
  bash "$root/app/kotlinc.sh" "$out/classes" $(cat "$out/set") "${extra[@]}" > "$out/kotlin.log" 2>&1
  ok=$?
  grep -oE '^[^ :]+\.(kt|java):[0-9]+:[0-9]+: error' "$out/kotlin.log" | cut -d: -f1 | sort -u > "$out/failing"
  if [ $ok -eq 0 ]; then
    { grep '\.java$' "$out/set"; find "${extra[@]}" -name '*.java'; } > "$out/java-files"
    javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 --release 17 \
      -cp "$(cat "$root/app/target/classpath.txt"):$out/classes" -d "$out/classes" @"$out/java-files" > "$out/javac.log" 2>&1
    ok=$?
    grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/javac.log" | cut -d: -f1 | sort -u >> "$out/failing"
  fi
  echo "$(wc -l < "$out/set") files tried, $(wc -l < "$out/failing") with errors"
  [ $ok -eq 0 ] && break
  grep -q . "$out/failing" || { echo "errors outside src/main/java: see $out/*.log"; exit 1; }
  sort -u "$out/excluded" "$out/failing" -o "$out/excluded"
done
cp "$out/excluded" "$root/app/staging.txt"
echo "app/staging.txt: $(wc -l < "$root/app/staging.txt") files"
