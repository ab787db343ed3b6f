# Sourced by stubs/test.sh (and by hand: `source stubs/setup-browser.sh`) before the tests run.
# Sets up, on a clean Debian machine, the browser that the Selenium tests drive:
# - installs Debian's chromium and chromium-driver, and xvfb for the sessions that open a window;
# - puts a chromedriver into a WebDriverManager cache and exports WDM_CACHEPATH and
#   WDM_CHROMEDRIVERVERSION, so that WebDriverManager takes it from there without going online;
#   that chromedriver is a wrapper that runs Debian's as the user nobody when run as root, since
#   Chromium refuses to start as root without --no-sandbox;
# - starts an X server (Xvfb) when there is no DISPLAY.
if ! command -v chromedriver > /dev/null || ! command -v chromium > /dev/null || ! command -v Xvfb > /dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq chromium chromium-driver xvfb > /dev/null
fi
export WDM_CHROMEDRIVERVERSION="$(chromedriver --version | cut -d' ' -f2)"
export WDM_CACHEPATH="${XDG_CACHE_HOME:-$HOME/.cache}/cmdq-automation-testing-core/webdriver"
chromedriver_wrapper="$WDM_CACHEPATH/chromedriver/linux64/$WDM_CHROMEDRIVERVERSION/chromedriver"
mkdir -p "$(dirname "$chromedriver_wrapper")"
cat > "$chromedriver_wrapper" <<'WRAPPER'
#!/bin/sh
if [ "$(id -u)" = 0 ]; then
    exec runuser -u nobody -- env HOME=/tmp /usr/bin/chromedriver "$@"
fi
exec /usr/bin/chromedriver "$@"
WRAPPER
chmod 755 "$chromedriver_wrapper"
if [ -z "${DISPLAY:-}" ]; then
    display_file="$(mktemp)"
    Xvfb -displayfd 9 -ac -screen 0 1280x1024x24 9> "$display_file" > /dev/null 2>&1 &
    for _ in $(seq 100); do [ -s "$display_file" ] && break; sleep 0.1; done
    export DISPLAY=":$(tr -d '[:space:]' < "$display_file")"
fi
