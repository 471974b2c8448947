#!/bin/bash
# The start command: starts the Parse backend and runs the app in Robolectric from an entry
# (MainActivity by default; SHAREUS, SettingsActivites or ParseFacebookHelper), prints the texts on
# its screen and writes target/screen-<entry>.png. For SHAREUS, a second argument is the text
# shared in, or a link (the postlink followed by an objectId) to open.
HERE=$(cd "$(dirname "$0")/.." && pwd)
cd "$HERE"
bash scripts/install.sh || exit 1
bash scripts/parse-up.sh || { bash scripts/parse-down.sh; exit 1; }
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dentry="${1:-MainActivity}" -Dinput="${2:-}"
RC=$?
bash scripts/parse-down.sh
exit $RC
