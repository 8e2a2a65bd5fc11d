#!/usr/bin/env bash
# Developer aid: compiles main Kotlin into /tmp/check-$1 (target/ untouched; needs one mvn compile first)
# and prints the errors, optionally only those in paths matching $2.
set -u
out=/tmp/check-${1:-x}; rm -rf "$out"; mkdir -p "$out"
bash build/kotlinc.sh "$(cat target/kotlinc-pcp.txt)" "$(cat target/kotlinc-cp.txt)" "$out" src/main/java:stubs/java:target/generated-sources/r 2>&1 \
  | grep -E "^(error|.*: error:)" | grep -E "${2:-.}"
