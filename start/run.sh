#!/usr/bin/env bash
# The start: bash start/run.sh STEPS_FILE [Activity] [key=value,...]
# Runs the app under Robolectric from its launcher (or the named activity with those extras) and follows the steps.
cd "$(dirname "$0")/.."
exec mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true \
  -Dsteps="$(realpath "$1")" ${2:+-Dactivity="$2"} ${3:+-Dextras="$3"} 2>&1 | grep -v '^\[\|^WARNING\|^$\|^\s*at \|^System\.logW\|^java.lang.Throwable: Explicit termination'
