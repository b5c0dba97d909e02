#!/usr/bin/env bash
# Runs the build's Kotlin compiler (the version in pom.xml, with the serialization and Compose
# plugins) against the app's class path (app/target/classpath.txt): kotlinc.sh OUT_DIR SOURCES...
root=$(cd "$(dirname "$0")/.." && pwd)
m2=$HOME/.m2/repository/org/jetbrains
kv=$(sed -n 's|.*<kotlin.version>\(.*\)</kotlin.version>.*|\1|p' "$root/pom.xml")
kcp=$m2/kotlin/kotlin-compiler-embeddable/$kv/kotlin-compiler-embeddable-$kv.jar
for jar in kotlin/kotlin-stdlib/$kv/kotlin-stdlib-$kv kotlin/kotlin-script-runtime/$kv/kotlin-script-runtime-$kv \
    kotlin/kotlin-reflect/$kv/kotlin-reflect-$kv kotlin/kotlin-daemon-embeddable/$kv/kotlin-daemon-embeddable-$kv \
    intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330 kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0 \
    annotations/13.0/annotations-13.0; do kcp=$kcp:$m2/$jar.jar; done
plugin() { echo "-Xplugin=$m2/kotlin/$1/$kv/$1-$kv.jar"; }
out=$1; shift
exec java -Xmx${KOTLINC_HEAP:-4g} -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect \
  -jvm-target 17 -Xnullability-annotations=@android.annotation:ignore "$(plugin kotlin-serialization-compiler-plugin-embeddable)" \
  "$(plugin kotlin-compose-compiler-plugin-embeddable)" -cp "$(cat "$root/app/target/classpath.txt")" -d "$out" "$@"
