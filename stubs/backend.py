"""Stand-in for the DigiApp backend and its SMS gateway, for local runs and tests.

This is NOT the real service. It answers the app's JSON pages
(/digiapp/NAME.php) and the SMS gateway GET (/blank/sms/user/urlsmstemp.php)
from its own sqlite database. Run the app's JVM with
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9090 so that its HTTP requests
reach this server as proxy requests.

Usage: python3 stubs/backend.py [DATABASE_FILE]   (default: in-memory)
"""
import datetime
import json
import os
import sqlite3
import struct
import sys
import zlib
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

HOST, PORT = "127.0.0.1", 9090
SMS_PATH = "/blank/sms/user/urlsmstemp.php"
HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "packages.json"), encoding="utf-8") as f:
    PACKAGES = {str(p["Package_ID"]): p for p in json.load(f)}
PACKAGE_FIELDS = ("Package_Name", "AppSdesc", "AppDesc", "Icon", "ClickBLabel",
                  "webUrl", "work_url")
COLOURS = [(220, 60, 60), (60, 160, 80), (60, 100, 220), (230, 170, 40)]
SCHEMA = """
CREATE TABLE IF NOT EXISTS users (
    userId INTEGER PRIMARY KEY AUTOINCREMENT, Mobileno TEXT UNIQUE NOT NULL,
    Password TEXT, Name TEXT, EmailId TEXT, City TEXT, Gender TEXT, State TEXT,
    Status TEXT, Role TEXT, Country TEXT, referalCode TEXT, referredBy INTEGER);
CREATE TABLE IF NOT EXISTS tasks (
    id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, packageId TEXT,
    assignDate TEXT, doneDate TEXT);
CREATE TABLE IF NOT EXISTS complaints (
    id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Mobileno TEXT,
    Subject TEXT, Querys TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS sms (
    id INTEGER PRIMARY KEY AUTOINCREMENT, mobileno TEXT, f1 TEXT,
    query TEXT, created TEXT);
"""
DB = None
PAGES = {}


class Fail(Exception):
    """A request the stand-in refuses: answered with error "true"."""


def page(name):
    def register_page(func):
        PAGES[name] = func
        return func
    return register_page


def ok(msg, **fields):
    return {"error": "false", "error_msg": msg, **fields}


def need(body, *keys):
    values = [str(body.get(k) or "").strip() for k in keys]
    missing = [k for k, v in zip(keys, values) if not v]
    if missing:
        raise Fail("Missing field: " + ", ".join(missing))
    return values


def user(body):
    try:
        uid = int(str(body.get("userId")).strip())
    except ValueError:
        raise Fail("Invalid userId") from None
    row = DB.execute("SELECT * FROM users WHERE userId = ?", (uid,)).fetchone()
    if row is None:
        raise Fail("Unknown user")
    return row


def days():
    """Today, yesterday, 7 days ago (inclusive), first of month as ISO strings."""
    today = datetime.date.today()
    return (today.isoformat(), (today - datetime.timedelta(1)).isoformat(),
            (today - datetime.timedelta(6)).isoformat(),
            today.replace(day=1).isoformat())


def credit(package_id):
    return int(PACKAGES.get(package_id, {}).get("Amount_Credit", 0))


def task_item(t):
    p = PACKAGES.get(t["packageId"], {})
    done = t["doneDate"] is not None
    item = {
        "Package_ID": t["packageId"], "Workassign_Date": t["assignDate"],
        "Workassign_By": "admin", "WorkStatus": "Done" if done else "Assigned",
        "Amount_Credit": str(p.get("Amount_Credit", "0")),
        "Approved_Amount": "0", "Approved_By": "",
        "Status": "Awaiting approval" if done else "Pending",
    }
    item.update({k: str(p.get(k, "")) for k in PACKAGE_FIELDS})
    return item


@page("register")
def register(b):
    mobile, password, name = need(b, "Mobileno", "Password", "Name")
    if DB.execute("SELECT 1 FROM users WHERE Mobileno = ?", (mobile,)).fetchone():
        raise Fail("Mobile number already registered")
    code = str(b.get("referalCode") or "").strip()
    referrer = code and DB.execute("SELECT userId, Name FROM users WHERE referalCode = ?",
                                   (code,)).fetchone()
    extra = ("EmailId", "City", "Gender", "State", "Status", "Role", "Country")
    DB.execute("INSERT INTO users (Mobileno, Password, Name, EmailId, City, Gender,"
               " State, Status, Role, Country, referredBy) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
               (mobile, password, name, *(str(b.get(k) or "") for k in extra),
                referrer["userId"] if referrer else None))
    if referrer:
        return ok("Registration successful, referred by " + referrer["Name"])
    return ok("Registration successful")


@page("login")
def login(b):
    mobile, password = need(b, "Mobileno", "Password")
    row = DB.execute("SELECT userId FROM users WHERE Mobileno = ? AND Password = ?",
                     (mobile, password)).fetchone()
    if row is None:
        raise Fail("Invalid mobile number or password")
    return ok("Login successful", userId=str(row["userId"]))


@page("forgetPassword")
def forget_password(b):
    (mobile,) = need(b, "Mobileno")
    row = DB.execute("SELECT Password FROM users WHERE Mobileno = ?", (mobile,)).fetchone()
    if row is None:
        raise Fail("Mobile number not registered")
    return ok("Password found", Password=row["Password"])


@page("appshare")
def appshare(b):
    u = user(b)
    (code,) = need(b, "referalCode")
    DB.execute("UPDATE users SET referalCode = ? WHERE userId = ?", (code, u["userId"]))
    return ok("Referral code saved", userId=str(u["userId"]), referalCode=code)


@page("checkReferalCode")
def check_referal_code(b):
    (code,) = need(b, "referalCode")
    if not DB.execute("SELECT 1 FROM users WHERE referalCode = ?", (code,)).fetchone():
        raise Fail("Invalid referral code")
    return ok("Valid referral code")


@page("workAssign")
def work_assign(b):
    uid, today = user(b)["userId"], days()[0]
    if not DB.execute("SELECT 1 FROM tasks WHERE userId = ? AND assignDate = ?",
                      (uid, today)).fetchone():
        DB.executemany("INSERT INTO tasks (userId, packageId, assignDate) VALUES (?,?,?)",
                       [(uid, pid, today) for pid in PACKAGES])
    rows = DB.execute("SELECT * FROM tasks WHERE userId = ? AND assignDate = ?"
                      " AND doneDate IS NULL ORDER BY id", (uid, today)).fetchall()
    if not rows:
        raise Fail("No pending tasks for today")
    return ok("Tasks assigned", data=[task_item(t) for t in rows])


@page("updateWorkStatus")
def update_work_status(b):
    uid = user(b)["userId"]
    (pid,) = need(b, "packageId")
    row = DB.execute("SELECT id FROM tasks WHERE userId = ? AND packageId = ? AND"
                     " doneDate IS NULL ORDER BY assignDate DESC, id", (uid, pid)).fetchone()
    if row is None:
        raise Fail("No pending task for this package")
    DB.execute("UPDATE tasks SET doneDate = ? WHERE id = ?", (days()[0], row["id"]))
    return ok("Work status updated")


@page("inProgressWork")
def in_progress_work(b):
    rows = DB.execute("SELECT * FROM tasks WHERE userId = ? AND doneDate IS NOT NULL"
                      " ORDER BY doneDate DESC, id", (user(b)["userId"],)).fetchall()
    if not rows:
        raise Fail("No tasks in progress")
    return ok("Tasks awaiting approval", data=[task_item(t) for t in rows])


@page("taskSummary")
def task_summary(b):
    uid = user(b)["userId"]
    today, yesterday, _, month = days()
    data = {}
    for name, lo, hi in (("today", today, today), ("yesterday", yesterday, yesterday),
                         ("month", month, today), ("lifeTime", "0000", "9999")):
        total, done = DB.execute(
            "SELECT COUNT(*), COUNT(doneDate) FROM tasks WHERE userId = ?"
            " AND assignDate BETWEEN ? AND ?", (uid, lo, hi)).fetchone()
        data[name + "TaskTotal"] = str(total)
        data[name + "TaskCompleted"] = str(done)
        data[name + "TaskPending"] = str(total - done)
    return ok("Task summary", data=data)


def earned(uid, lo="0000", hi="9999"):
    rows = DB.execute("SELECT packageId FROM tasks WHERE userId = ? AND"
                      " doneDate BETWEEN ? AND ?", (uid, lo, hi)).fetchall()
    return sum(credit(r["packageId"]) for r in rows)


@page("paymentHistory")
def payment_history(b):
    uid = user(b)["userId"]
    today, yesterday, week, month = days()
    lifetime, paid = earned(uid), 0
    return ok("Payment history", balanceAmount=str(lifetime - paid),
              last7daysTotal=str(earned(uid, week, today)),
              todayTotalAmount=str(earned(uid, today, today)),
              yesterdayTotal=str(earned(uid, yesterday, yesterday)),
              lastPayments=str(paid), lastDate="",
              curMonthTotal=str(earned(uid, month, today)), lifeTime=str(lifetime))


@page("userDetails")
def user_details(b):
    u = user(b)
    return ok("User details", Mobileno=u["Mobileno"], Name=u["Name"] or "",
              EmailID=u["EmailId"] or "", Accountno="", BankName="",
              BranchAddress="", IFSCCode="")


@page("addComplain")
def add_complain(b):
    subject, query = need(b, "Subject", "Querys")
    DB.execute("INSERT INTO complaints (Name, Mobileno, Subject, Querys, created)"
               " VALUES (?,?,?,?,?)", (str(b.get("Name") or ""), str(b.get("Mobileno") or ""),
                                       subject, query, datetime.datetime.now().isoformat()))
    return ok("Complaint registered")


@page("getCount")
def get_count(b):
    uid = user(b)["userId"]
    pending = DB.execute("SELECT packageId FROM tasks WHERE userId = ? AND"
                         " assignDate = ? AND doneDate IS NULL ORDER BY id",
                         (uid, days()[0])).fetchall()
    notes = [{"Notifications": "New task: " + PACKAGES.get(r["packageId"], {})
              .get("Package_Name", r["packageId"])} for r in pending]
    done = DB.execute("SELECT COUNT(*) FROM tasks WHERE userId = ? AND doneDate IS NOT NULL",
                      (uid,)).fetchone()[0]
    return ok("Notifications", countNotification=len(notes), Notification=notes,
              Points=str(done), TotalAmount=str(earned(uid)))


def png(rgb, size=48):
    def chunk(kind, data):
        return (struct.pack(">I", len(data)) + kind + data
                + struct.pack(">I", zlib.crc32(kind + data)))
    raw = (b"\0" + bytes(rgb) * size) * size
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def log_message(self, *args):
        pass

    def reply(self, code, body, ctype="application/json"):
        if isinstance(body, dict):
            body = json.dumps(body)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        try:
            self.get(urlsplit(self.path))
        except Exception as e:  # keep serving whatever happens
            self.reply(500, f"error: {e}\n", "text/plain")

    def get(self, url):
        parts = url.path.strip("/").split("/")
        if url.path == SMS_PATH:
            q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            number, code = q.get("dest_mobileno", ""), q.get("F1", "")
            DB.execute("INSERT INTO sms (mobileno, f1, query, created) VALUES (?,?,?,?)",
                       (number, code, url.query, datetime.datetime.now().isoformat()))
            DB.commit()
            print(f"SMS to {number}: {code}", flush=True)
            return self.reply(200, "Message sent\n", "text/plain")
        if len(parts) == 3 and parts[0] == "digiapp":
            kind, name = parts[1], parts[2]
            pid = name[:-4] if kind == "icon" and name.endswith(".png") else name
            p = PACKAGES.get(pid)
            if p and kind == "icon" and name.endswith(".png"):
                return self.reply(200, png(COLOURS[int(pid) % len(COLOURS)]), "image/png")
            if p and kind in ("web", "work"):
                html = f"<html><body><h1>{p['Package_Name']} ({kind})</h1></body></html>\n"
                return self.reply(200, html, "text/html; charset=utf-8")
        self.reply(404, "not found\n", "text/plain")

    def do_POST(self):
        path = urlsplit(self.path).path
        name = path[len("/digiapp/"):-len(".php")]
        if not (path.startswith("/digiapp/") and path.endswith(".php") and name in PAGES):
            return self.reply(404, {"error": "true", "error_msg": "Unknown page"})
        try:
            length = int(self.headers.get("Content-Length") or 0)
            try:
                body = json.loads(self.rfile.read(length) or b"null")
            except ValueError:
                raise Fail("Bad JSON body") from None
            if not isinstance(body, dict):
                raise Fail("Body must be a JSON object")
            answer, code = PAGES[name](body), 200
            DB.commit()
        except Fail as e:
            answer, code = {"error": "true", "error_msg": str(e)}, 200
        except Exception as e:  # keep serving whatever happens
            answer, code = {"error": "true", "error_msg": f"Server error: {e}"}, 500
        if code != 200 or answer["error"] == "true":
            DB.rollback()
        self.reply(code, answer)


def main():
    global DB
    DB = sqlite3.connect(sys.argv[1] if len(sys.argv) > 1 else ":memory:")
    DB.row_factory = sqlite3.Row
    DB.executescript(SCHEMA)
    server = HTTPServer((HOST, PORT), Handler)
    print(f"DigiApp stand-in backend on http://{HOST}:{PORT}/ (not the real service)",
          flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
