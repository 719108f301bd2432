#!/usr/bin/env bash
# Builds the app and runs the tests under Robolectric; installs Debian's aapt and framework-res if missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
mvn -B test "$@"
