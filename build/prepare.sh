#!/usr/bin/env bash
# Runs before Maven: installs aapt and the framework resources when missing, puts the AARs'
# classes into the local Maven repository (build/aars.py), then has aapt make R (for the app and
# each library package) and the resource apk that Robolectric reads, under target/.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  apt-get update -q && apt-get install -y -q aapt android-framework-res
fi
python3 build/aars.py >/dev/null
gen=target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
args=() packages=()
for aar in target/aars/*; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
packages=($(printf '%s\n' "${packages[@]}" | sort -u))
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I "$framework" -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
