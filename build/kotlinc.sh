#!/usr/bin/env bash
# Compiles the Kotlin sources (Java sources beside them are read, not compiled) with K2JVMCompiler
# and the synthetic-views plugin. Args: compiler classpath, class path, output dir, source roots (a:b), extra args.
# Files named in build/excluded.txt stay out of the build (see README).
set -euo pipefail
pcp=$1 cp=$2 out=$3 roots=$4; shift 4
src=(); while IFS= read -r f; do src+=("$f"); done < <(find ${roots//:/ } \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | grep -vxFf build/excluded.txt | sort)
printf '%s\n' "${src[@]}" | grep -q '\.kt$' || exit 0
[ "$out" = target/classes ] && { printf '%s' "$pcp" > target/kotlinc-pcp.txt; printf '%s' "$cp" > target/kotlinc-cp.txt; }
cp=$(tr ":" "\n" <<<"$cp" | grep -v test-parameter-injector | paste -sd:)
# skip when nothing it reads changed since the last compile into $out
stamp=$out/.kotlinc-stamp; deps=(src/main/res build); for r in ${roots//:/ }; do [[ $r == target/* ]] || deps+=("$r"); done
[ "$out" = target/classes ] || deps+=(target/classes)
[ -f "$stamp" ] && [ -z "$(find "${deps[@]}" -newer "$stamp" ! -name .kotlinc-stamp -print -quit 2>/dev/null)" ] && exit 0
ext=$(tr ':' '\n' <<<"$pcp" | grep 'kotlin-android-extensions-[0-9]')
java -Xmx2g -cp "$pcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 1.8 -Xskip-metadata-version-check -nowarn \
  -Xnullability-annotations=@android.annotation:warn \
  -Xplugin="$ext" \
  -P "plugin:org.jetbrains.kotlin.android:package=com.tornetra.animal_elimination,plugin:org.jetbrains.kotlin.android:variant=main;$(pwd)/target/res-staged" \
  -classpath "$cp" -d "$out" "$@" "${src[@]}"
touch "$stamp"
