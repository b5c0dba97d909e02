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
mvn -B -q -f "$root/pom.xml" -DskipTests compile > /dev/null || { echo "the staged build fails: mend it first"; exit 1; }
rm -rf "$out" && mkdir -p "$out/classes"
cp=$(cat "$root/app/target/classpath.txt")
m2=$HOME/.m2/repository/org/jetbrains
kv=$(sed -n 's|.*<kotlin.version>\(.*\)</kotlin.version>.*|\1|p' "$root/pom.xml")
kotlinc_cp=$m2/kotlin/kotlin-compiler-embeddable/$kv/kotlin-compiler-embeddable-$kv.jar
for jar in kotlin/kotlin-stdlib/$kv/kotlin-stdlib-$kv kotlin/kotlin-script-runtime/$kv/kotlin-script-runtime-$kv \
    kotlin/kotlin-reflect/$kv/kotlin-reflect-$kv kotlin/kotlin-daemon-embeddable/$kv/kotlin-daemon-embeddable-$kv \
    intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330 kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0 \
    annotations/13.0/annotations-13.0; do kotlinc_cp=$kotlinc_cp:$m2/$jar.jar; done
serialization=$m2/kotlin/kotlin-serialization-compiler-plugin-embeddable/$kv/kotlin-serialization-compiler-plugin-embeddable-$kv.jar
compose=$m2/kotlin/kotlin-compose-compiler-plugin-embeddable/$kv/kotlin-compose-compiler-plugin-embeddable-$kv.jar
sources=("$root/src/main/java" "$root/app/target/generated-sources/r")
[ -d "$root/stubs" ] && sources+=("$root/stubs")
java -Xmx${KOTLINC_HEAP:-4g} -cp "$kotlinc_cp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect \
  -jvm-target 17 -Xplugin="$serialization" -Xplugin="$compose" -cp "$cp" -d "$out/classes" "${sources[@]}" > "$out/kotlin.log" 2>&1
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
