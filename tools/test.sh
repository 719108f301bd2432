#!/usr/bin/env bash
# Builds the app and runs the tests under Robolectric; installs Debian's aapt, framework-res and ffmpeg if missing.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v unzip >/dev/null || ! command -v ffmpeg >/dev/null; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip ffmpeg
fi
mvn -B test "$@"
