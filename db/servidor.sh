#!/usr/bin/env bash
# The local database of VeloPDV: MariaDB on 127.0.0.1:33306 with the database `pdv` (db/pdv.sql), the user and
# password of conf/ConexaoManager, and the back-office databases base_<veloId> and cep that the remote reports and
# the first copy read (same schema). Installs MariaDB from Debian's packages if missing (as root).
# Re-running with the server up is fine.
#   bash db/servidor.sh              # veloId 1 (elevaempresa.veloId of the test company) -> base_1
#   VELO_ID=7 bash db/servidor.sh    # data directory: VELOPDV_DB_DIR, default /var/lib/velopdv-db
set -euo pipefail
cd "$(dirname "$0")"
PORTA=33306
DADOS=${VELOPDV_DB_DIR:-/var/lib/velopdv-db}
VELO_ID=${VELO_ID:-1}

if ! command -v mariadb-install-db >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi

# lower_case_table_names=1 must be set before the data directory is initialised:
# the code writes the same tables in different cases (vendaProduto / vendaproduto).
mkdir -p "$DADOS/data"
cat > "$DADOS/my.cnf" <<CNF
[client]
port=$PORTA
socket=$DADOS/mysqld.sock

[mysqld]
user=mysql
datadir=$DADOS/data
socket=$DADOS/mysqld.sock
pid-file=$DADOS/mysqld.pid
log-error=$DADOS/mysqld.err
bind-address=127.0.0.1
port=$PORTA
lower_case_table_names=1
character-set-server=utf8mb4
collation-server=utf8mb4_general_ci
CNF
chown -R mysql:mysql "$DADOS"
if [ ! -d "$DADOS/data/mysql" ]; then
    mariadb-install-db --defaults-file="$DADOS/my.cnf" >/dev/null
fi

SQL() { mariadb --defaults-file="$DADOS/my.cnf" -uroot "$@"; }

if ! SQL -e 'SELECT 1' >/dev/null 2>&1; then
    # in Brazil time, as on the machines the PDV runs on (CURDATE() is the same day as the program's dates)
    TZ=America/Sao_Paulo setsid -f mariadbd --defaults-file="$DADOS/my.cnf" >/dev/null 2>&1
    for _ in $(seq 60); do SQL -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
    SQL -e 'SELECT 1' >/dev/null || { tail -20 "$DADOS/mysqld.err"; exit 1; }
fi

# ALL on *.*: the program creates tables and databases and runs SET GLOBAL local_infile (SincS3).
SQL <<SQL
CREATE USER IF NOT EXISTS 'db_usuario'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'db_usuario'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON *.* TO 'db_usuario'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'db_usuario'@'127.0.0.1';
SQL
for BASE in pdv "base_$VELO_ID" cep; do
    SQL -e "CREATE DATABASE IF NOT EXISTS $BASE DEFAULT CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci"
    SQL "$BASE" < pdv.sql
done
echo "MariaDB on 127.0.0.1:$PORTA (data in $DADOS): databases pdv, base_$VELO_ID and cep; user db_usuario"
