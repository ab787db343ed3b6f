#!/usr/bin/env bash
# The README's test command: installs what the tests need on a clean machine, then builds the
# library and runs all its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -ntp test
