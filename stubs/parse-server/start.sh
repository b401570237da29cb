#!/usr/bin/env bash
# Starts the backend stand-in on this machine: PostgreSQL (role and database from settings.json),
# the npm packages, the Parse server in the background (log /tmp/parse-server.log, pid
# /tmp/parse-server.pid), then seeds it. Safe to run again: whatever is already there is reused.
set -euo pipefail
cd "$(dirname "$0")"

LOG=${PARSE_SERVER_LOG:-/tmp/parse-server.log}
PIDFILE=${PARSE_SERVER_PID:-/tmp/parse-server.pid}
setting() { node -p "require('./settings.json').$1"; }
DB_URI=$(setting databaseURI)
SERVER_URL=$(setting serverURL)
APP_ID=$(setting appId)
DB_USER=$(node -p "new URL('$DB_URI').username")
DB_PASS=$(node -p "new URL('$DB_URI').password")
DB_NAME=$(node -p "new URL('$DB_URI').pathname.slice(1)")

# PostgreSQL: start the first cluster if it is down, then make the role and database if missing.
if [ -z "$(pg_lsclusters -h)" ]; then
  pg_createcluster "$(ls /usr/lib/postgresql | sort -V | tail -1)" main
fi
read -r PG_VERSION PG_CLUSTER < <(pg_lsclusters -h | awk 'NR==1 {print $1, $2}')
if ! pg_isready -q -h localhost; then
  pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
  for _ in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
fi
psql_admin() { su postgres -c "psql -qtAX -v ON_ERROR_STOP=1 -c \"$1\""; }
if [ -z "$(psql_admin "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" ]; then
  psql_admin "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
fi
if [ -z "$(psql_admin "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" ]; then
  psql_admin "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi

# npm packages, as locked.
if [ ! -d node_modules/parse-server ]; then
  npm ci --no-audit --no-fund
fi

answers() { curl -sf -H "X-Parse-Application-Id: $APP_ID" "$SERVER_URL/health" >/dev/null; }
if ! answers; then
  nohup setsid node index.js >>"$LOG" 2>&1 &
  echo $! >"$PIDFILE"
  for _ in $(seq 60); do answers && break; sleep 1; done
  answers || { echo "parse-server did not start; see $LOG" >&2; tail -20 "$LOG" >&2; exit 1; }
fi
echo "parse-server answers at $SERVER_URL (log $LOG)"

node seed.js
