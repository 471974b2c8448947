#!/bin/bash
# Installs what the build and the backend need and the machine lacks: Debian's aapt and
# android-framework-res, PostgreSQL, and the backend's npm packages.
set -euo pipefail
HERE=$(cd "$(dirname "$0")/.." && pwd)
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v pg_ctlcluster >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res postgresql >/dev/null
fi
[ -d "$HERE/server/node_modules/parse-server" ] && [ -d "$HERE/server/node_modules/sql.js" ] || (cd "$HERE/server" && npm ci --no-audit --no-fund --loglevel=error)
