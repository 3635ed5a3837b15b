#!/usr/bin/env bash
# Starts the app under Robolectric against the gateway stand-in on this machine's loopback, signs in
# and prints the screens it reaches. Usage: ./start.sh MERCHANT_NO USER PASSWORD ["STEP;STEP;..."]
# With APK=FILE (and APK_VERSION=N, default 2) the gateway offers that file as an update.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
  -Dmerchant="${1:-}" -Duser="${2:-}" -Dpassword="${3:-}" -Dsteps="${4:-}" -Dapk="${APK:-}" -DapkVersion="${APK_VERSION:-2}" 2>&1 \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -vE '^\s*(at |\[INFO\]|WARNING)|^(E|W|I|D)/'
