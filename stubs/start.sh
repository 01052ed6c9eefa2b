#!/usr/bin/env bash
# The start command (host glue, see stubs/host): builds the app, starts the stand-in backend and
# runs the app under Robolectric, taking its steps from the file given or from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
if [ $# -gt 0 ]; then
    steps=$(realpath "$1")
else
    # Standard input goes through a pipe the app's host reads line by line, so steps typed there
    # can follow what the screens show.
    steps=$(mktemp -d)/steps
    mkfifo "$steps"
    exec 3<&0
    cat <&3 > "$steps" &
    # When the app closes first, the reader of standard input is no longer wanted.
    trap "kill $! 2>/dev/null || true" EXIT
fi
mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dhost.steps="$steps"
