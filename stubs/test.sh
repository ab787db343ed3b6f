#!/usr/bin/env bash
# The README's test command: installs what the tests need on a clean machine, then builds the
# library and runs all its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
# The Allure command line that AllureReportGenerator runs (allure.batFile.path=node_modules/.bin/allure).
[ -x node_modules/.bin/allure ] || npm install --no-save --no-audit --no-fund allure-commandline@2.46.2
# Chromium, its driver for WebDriverManager and an X server for the browser tests.
source stubs/setup-browser.sh
mvn -B -ntp test
