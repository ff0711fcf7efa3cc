#!/usr/bin/env bash
# The app's backend: parse-server (npm, pinned in backend/package.json) on PostgreSQL 15 with
# PostGIS (Debian), at http://127.0.0.1:1337/parse with the settings of backend/config.json.
#   scripts/backend.sh        installs what is missing, creates the database, starts the server
#                             (does nothing when the server already answers); run as root
#   scripts/backend.sh stop   stops the server it started
# Log: target/backend.log. The app's side of the settings: src/main/res/values/backend.xml.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$(pwd)
HEALTH=http://127.0.0.1:1337/parse/health
PIDFILE=$ROOT/target/backend.pid
LOG=$ROOT/target/backend.log

healthy() { curl -fsS -m 2 "$HEALTH" 2>/dev/null | grep -q '"ok"'; }

if [ "${1:-start}" = stop ]; then
    if [ -f "$PIDFILE" ]; then
        kill "$(cat "$PIDFILE")" 2>/dev/null || true
        rm -f "$PIDFILE"
    fi
    exit 0
fi

healthy && exit 0

# PostgreSQL 15 and PostGIS
if ! dpkg -s postgresql-15 postgresql-15-postgis-3 >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql-15 postgresql-15-postgis-3
fi
pg_lsclusters -h | grep -q '^15 *main' || pg_createcluster 15 main
pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start

sql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(sql -c "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" = 1 ] \
    || sql -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(sql -c "SELECT 1 FROM pg_database WHERE datname = 'wifi'")" = 1 ] \
    || sql -c "CREATE DATABASE wifi OWNER parse"
sql -d wifi -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"

# parse-server
command -v node >/dev/null || { echo "backend.sh: Node.js 20 or later is needed" >&2; exit 1; }
[ -x backend/node_modules/.bin/parse-server ] || (cd backend && npm install --no-audit --no-fund)

mkdir -p target
nohup backend/node_modules/.bin/parse-server backend/config.json </dev/null >"$LOG" 2>&1 &
echo $! >"$PIDFILE"
for _ in $(seq 60); do
    healthy && exit 0
    kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
    sleep 1
done
echo "backend.sh: parse-server did not start, see $LOG" >&2
tail -n 20 "$LOG" >&2
exit 1
