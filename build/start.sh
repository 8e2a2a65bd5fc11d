#!/usr/bin/env bash
# Starts the stub server, then the app in Robolectric from its launcher (AppStartTest), and prints the view tree
# of the first screen.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/server.py >/tmp/stub-server.log 2>&1 & srv=$!
trap 'kill $srv 2>/dev/null || true' EXIT  # none to kill when a server already ran
mvn -B -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^ *[A-Z][A-Za-z]+ [a-z_]*( "|$| \()'
