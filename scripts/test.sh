#!/bin/bash
# The test command: installs what is missing, starts the Parse backend, runs the tests, stops it.
HERE=$(cd "$(dirname "$0")/.." && pwd)
cd "$HERE"
bash scripts/install.sh || exit 1
bash scripts/parse-up.sh || { bash scripts/parse-down.sh; exit 1; }
mvn -B test "$@"
RC=$?
bash scripts/parse-down.sh
exit $RC
