#!/usr/bin/env bash
# The test command: installs what the build needs (aapt, framework-res, the AARs, the backend),
# starts the backend, builds, and runs the tests under Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/prepare.sh
bash scripts/backend.sh
mvn -B -Dstyle.color=never test "$@"
