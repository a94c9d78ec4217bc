#!/usr/bin/env bash
# The start: bash start/run.sh [-Dlocale=pt-rBR] STEPS_FILE [Activity] [key=value,...]
# Runs the app under Robolectric from its launcher (or the named activity with those extras) and follows the steps.
# Leading -Dname=value options pass on, e.g. -Dlocale=QUALIFIER: a device set to that language.
cd "$(dirname "$0")/.."
opts=(); while [[ $1 == -D* ]]; do opts+=("$1"); shift; done
exec mvn -q test "${opts[@]}" -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true \
  -Dsteps="$(realpath "$1")" ${2:+-Dactivity="$2"} ${3:+-Dextras="$3"} 2>&1 | grep -v '^\[\|^WARNING\|^$\|^\s*at \|^System\.logW\|^java.lang.Throwable: Explicit termination'
