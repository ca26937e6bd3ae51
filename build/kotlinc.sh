#!/usr/bin/env bash
# Generates GlideApp with Glide's processor, then compiles the Kotlin (seeing the Java sources) with
# kotlinc 1.7.21 and its synthetic-views plugin into target/classes; javac compiles the Java after it.
set -euo pipefail
T=target
CP="$T/classes:$(cat $T/classpath.txt)"
K=1.7.21
mkdir -p "$T/generated-sources/glide" "$T/apt"
GM=$(grep -rl '^@GlideModule' src/main/java stubs --include=*.java || true)
[ -n "$GM" ] && javac -nowarn -proc:only -implicit:none -processorpath "$T/tools/compiler-4.12.0.jar:$CP" -cp "$CP" \
  -s "$T/generated-sources/glide" -d "$T/apt" $GM
KC=$(ls $T/tools/*.jar | grep -v 'kotlin-android-extensions\|compiler-4\|asm-' | paste -sd:)
java -Xmx3g -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 \
  -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn -Xplugin="$T/tools/kotlin-android-extensions-$K.jar" \
  -P plugin:org.jetbrains.kotlin.android:package=com.evbelor.dophoto \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;src/main/res" \
  -cp "$CP" -d "$T/classes" src/main/java stubs "$T/generated-sources/r" "$T/generated-sources/glide"
