#!/usr/bin/env bash
# Compiles every file of src/main/java, ignoring app/staging.txt, and prints the errors counted per
# area (the areas/*.files lists in ../shared, or in the folder given as $1).
# Kotlin first (every .kt, with every .java visible), then javac on every .java against what the
# staged build compiled. Files with errors: app/target/full-compile/failing.txt.
set -uo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
areas=${1:-$root/../shared/areas}
out=$root/app/target/full-compile
cd "$root"
mvn -B -q -f "$root/pom.xml" generate-sources > /dev/null || { echo "the resources or libraries fail: mend them first"; exit 1; }
rm -rf "$out" && mkdir -p "$out/classes"
cp=$(cat "$root/app/target/classpath.txt")
sources=("$root/src/main/java" "$root/app/target/generated-sources/r")
[ -d "$root/stubs" ] && sources+=("$root/stubs")
bash "$root/app/kotlinc.sh" "$out/classes" "${sources[@]}" > "$out/kotlin.log" 2>&1
kotlin_ok=$?
classes=$root/app/target/classes
[ $kotlin_ok -eq 0 ] && classes=$out/classes
find "${sources[@]}" -name '*.java' > "$out/java-files"
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 --release 17 -cp "$cp:$classes" -d "$out/classes" \
  @"$out/java-files" > "$out/javac.log" 2>&1
python3 - "$root" "$areas" "$out" <<'PY'
import collections, glob, os, re, sys
root, areas, out = sys.argv[1:]
errors = collections.Counter()
for line in open(f"{out}/kotlin.log", errors="replace"):
    m = re.match(r"(\S+\.(?:kt|java)):\d+:\d+: error:", line)
    if m: errors[os.path.relpath(os.path.join(root, m.group(1)), root)] += 1
for line in open(f"{out}/javac.log", errors="replace"):
    m = re.match(r"(\S+\.java):\d+: error:", line)
    if m: errors[os.path.relpath(m.group(1), root)] += 1
area_of = {}
for f in sorted(glob.glob(f"{areas}/*.files")):
    for path in open(f).read().split():
        area_of[path] = os.path.basename(f)[:-6]
per_area = collections.defaultdict(lambda: [0, 0])
for path, n in errors.items():
    a = per_area[area_of.get(path, "(other)")]
    a[0] += n; a[1] += 1
print(f"{'area':<12}{'errors':>8}{'files':>7}")
for name in sorted(set(area_of.values()) | set(per_area)):
    e, n = per_area.get(name, (0, 0))
    print(f"{name:<12}{e:>8}{n:>7}")
print(f"{'all':<12}{sum(errors.values()):>8}{len(errors):>7}")
open(f"{out}/failing.txt", "w").write("".join(p + "\n" for p in sorted(errors)))
PY
