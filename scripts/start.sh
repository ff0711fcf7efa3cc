#!/usr/bin/env bash
# The start command: boots WifiApplication and the launcher activity under Robolectric, follows
# the app to the screen it reaches and writes a picture of it to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/prepare.sh
bash scripts/backend.sh
mvn -B -q -Dstyle.color=never test -Dtest=com.pridavo.light.Start -Dsurefire.failIfNoSpecifiedTests=false "$@"
echo "screen: target/screen.png"
