// Stands in for the app's backend: the HTTP API under G.baseUrl (form-encoded POSTs answering JSON
// with "error") and the socket.io events of SocketService, with state kept in memory.
//
// Run: `node server.js` listens on 127.0.0.1, port $PORT or a free one, prints "LISTENING <port>",
// and exits when its stdin closes. Each SMS it would send is printed as "SMS <mobile> <text>",
// the code after a fixed 39-character prefix (where SmsReceiver reads it).
//
// Seeds: user 09120000000 / 123456, api "seed-api", name "علی رضایی", wallet 50000 (one charge);
//   user 09120000001 / 123456, api "blocked-api", blocked; discount code "OFF20" (20%);
//   drivers 1-4 near 35.7575, 51.4098 and driver 5 far off (plates "12.ب.345.67": dot-separated);
//   support categories 1-3 (roots) and 4-6 (children); festival active for 3 days.
// Trip status: 0 quoted (web/user/calculation/request), 1 requested, 2 accepted, 3 driver close,
//   6 started, 7 stopped, 8 finished (paid), 4 cancelled by the user, 5 by the driver, 9 no driver.
// Trip pay: 0 not yet, 1 cash, 2 wallet. Trip type: 0 plain, 1 back, 2 stop, 3 wait, 4 stop+back,
//   5 back+wait, 6 stop+wait, 7 stop+back+wait.
// Fare: 5000 + 2000 per km (origin -> stop -> destination, + the way back) + 300 per waiting
//   minute, rounded up to 1000; a discount code takes its percent off (price_discount).
// Control (what a driver's app or an operator would cause): POST /control/<name> with a form or
//   JSON body; travel_id (or id) names the trip, the latest trip when absent. Names: accept
//   [driver_id, else the nearest free driver], location [lat, lng, else a third of the way to the
//   pick-up, or to the destination once started], closer, start, stop, deny, cash, chat {msg},
//   endtime, news {title, text, path, mobile: one user, else all}, charge {mobile or api, amount},
//   update {update: the app version offered, "66" when absent}.
//   GET /control/state shows the whole state. A request no driver accepts ends by itself after
//   $REQUEST_TIMEOUT_MS (120000) as "endtime" would end it.
// Also served: GET /animation/gift.json (a plain Lottie animation), GET /uploads/driver/<id>.png.
const http = require('http');
const querystring = require('querystring');
const zlib = require('zlib');

const INVALID = '\u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0627\u0631\u0633\u0627\u0644 \u0634\u062f\u0647 \u0635\u062d\u06cc\u062d \u0646\u06cc\u0633\u062a';
const SMS_PREFIX = 'کاربر گرامی کد ورود شما به سامانه سفر: '; // 39 characters
const NEAR_KM = 3;
const OPEN = [2, 3, 6]; // a trip with a driver, not yet stopped
const REQUEST_TIMEOUT_MS = Number(process.env.REQUEST_TIMEOUT_MS || 120000);

const now = () => new Date().toISOString().slice(0, 16).replace('T', ' ');
const newKey = () => Math.random().toString(36).slice(2) + Date.now().toString(36);
const newCode = () => String(10000 + Math.floor(Math.random() * 90000));

const users = [
  { id: 1, mobile: '09120000000', password: '123456', name: 'علی', family: 'رضایی', api: 'seed-api', balance: 50000, chargeType: 0, blocked: false },
  { id: 2, mobile: '09120000001', password: '123456', name: 'مریم', family: 'احمدی', api: 'blocked-api', balance: 0, chargeType: 0, blocked: true },
];
const pending = {}; // sign-in token or "forget:<mobile>" -> { mobile, code, user | signup data }
const drivers = [
  [1, 'حسن کریمی', '12.ب.345.67', 'پژو 206', 'سفید', 35.7590, 51.4110],
  [2, 'رضا محمدی', '24.ج.511.11', 'سمند', 'نقره ای', 35.7550, 51.4080],
  [3, 'مهدی حسینی', '38.د.712.22', 'پراید', 'مشکی', 35.7610, 51.4060],
  [4, 'امیر نوری', '45.س.128.33', 'پژو 405', 'سفید', 35.7540, 51.4140],
  [5, 'کامران صادقی', '51.ط.934.44', 'رانا', 'آبی', 35.6900, 51.3300],
].map(([id, name, plack, car, color, lat, lng]) =>
  ({ id, name, photo: 'uploads/driver/' + id + '.png', plack, car, color, mobile: '0935000000' + id, lat, lng, busy: 0 }));
const trips = [];
const transactions = [{ id: 1, userId: 1, amount: 50000, wallet: 50000, status: 1, time: now() }];
const categories = [
  [1, 0, 'مشکلات سفر', 'Trip problems'], [2, 0, 'کیف پول', 'Wallet'], [3, 0, 'پیشنهادات', 'Suggestions'],
  [4, 1, 'رفتار راننده', 'Driver behaviour'], [5, 1, 'اشیای جا مانده', 'Lost items'], [6, 2, 'خطا در پرداخت', 'Payment failed'],
].map(([id, parent_id, title, title_en], i) =>
  ({ id, parent_id, sort: i + 1, title, title_en, text: 'درباره ' + title, text_en: 'About ' + title_en }));
const tickets = [];
const discounts = [{ id: 1, code: 'OFF20', percent: 20, active: true }];
const festival = { text: 'جشنواره شارژ رایگان', end: Date.now() + 3 * 24 * 3600 * 1000, active: '1' };
let update = '66'; // the newest app version; the app asks to update above its own 66
const streets = ['ولیعصر', 'شریعتی', 'انقلاب', 'آزادی', 'مطهری', 'جمهوری', 'فاطمی', 'کریمخان'];

// ---- geometry, addresses and fares ----
function km(a, b) {
  const r = Math.PI / 180, dLat = (b.lat - a.lat) * r, dLng = (b.lng - a.lng) * r;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.lat * r) * Math.cos(b.lat * r) * Math.sin(dLng / 2) ** 2;
  return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
}
function point(lat, lng) {
  const p = { lat: parseFloat(lat), lng: parseFloat(lng) };
  return isFinite(p.lat) && isFinite(p.lng) ? p : null;
}
// An address made from the point: the street from a 500 m grid cell, the number from the rest.
function address(p) {
  const cellLat = Math.floor(p.lat * 200), cellLng = Math.floor(p.lng * 200);
  const street = streets[Math.abs(cellLat * 31 + cellLng) % streets.length];
  const alley = Math.abs(cellLat + cellLng) % 20 + 1;
  const no = Math.round(Math.abs(p.lat * 1e5 + p.lng * 1e5)) % 200 + 1;
  return { streetName: 'خیابان ' + street, formattedAddress: 'تهران، خیابان ' + street + '، کوچه ' + alley + '، پلاک ' + no };
}
const yes = (v) => v === true || v === 'true' || v === '1' || v === 1;
const findDiscount = (code) => discounts.find((d) => d.active && code && d.code.toLowerCase() === String(code).trim().toLowerCase());
const round1000 = (n) => Math.ceil(n / 1000) * 1000;
// The fare of a request {lat, lng, lat2, lng2, lat3, lng3, times, back, discount}.
function fare(q) {
  const o = point(q.lat, q.lng), d = point(q.lat2, q.lng2), s = point(q.lat3, q.lng3);
  if (!o || !d) return null;
  const back = yes(q.back), wait = parseInt(q.times, 10) || 0;
  const dist = (s ? km(o, s) + km(s, d) : km(o, d)) + (back ? km(d, o) : 0);
  const price_all = round1000(5000 + 2000 * dist + 300 * wait);
  const disc = findDiscount(q.discount);
  const price_discount = disc ? round1000(price_all * (100 - disc.percent) / 100) : price_all;
  const type = s ? (back && wait ? 7 : wait ? 6 : back ? 4 : 2) : (back && wait ? 5 : wait ? 3 : back ? 1 : 0);
  return { o, d, s, back, wait, dist, price_all, price_discount, discount_id: disc ? disc.id : 0, type };
}
function nearDrivers(p) {
  return drivers.filter((d) => !d.busy && km(p, d) <= NEAR_KM).sort((a, b) => km(p, a) - km(p, b));
}

// ---- JSON shapes ----
const driverJson = (d) => d && { id: d.id, name: d.name, photo: d.photo, plack: d.plack, car: d.car, color: d.color, mobile: d.mobile, lat: d.lat, lng: d.lng };
function travelJson(t) {
  return {
    id: t.id, status: t.status, type: t.type, pay: t.pay, price_all: t.price_all, price_discount: t.price_discount,
    discount_id: t.discount_id, origin: t.origin_addresses, destination: t.destination_addresses,
    origin_addresses: t.origin_addresses, destination_addresses: t.destination_addresses,
    lat: t.o.lat, lng: t.o.lng, lat2: t.d.lat, lng2: t.d.lng, times: t.wait, back: t.back, time_create: t.time_create,
    rate: t.rate, driver: driverJson(drivers.find((d) => d.id === t.driverId)) || null,
    travel_details: { lat3: t.s ? t.s.lat : 0, lng3: t.s ? t.s.lng : 0, addresses: t.stop_address },
  };
}
function newTrip(user, f, status) {
  const t = {
    id: trips.length + 1, userId: user.id, driverId: 0, o: f.o, d: f.d, s: f.s, back: f.back, wait: f.wait,
    type: f.type, price_all: f.price_all, price_discount: f.price_discount, discount_id: f.discount_id,
    origin_addresses: address(f.o).formattedAddress, destination_addresses: address(f.d).formattedAddress,
    stop_address: f.s ? address(f.s).formattedAddress : '', status, pay: 0, rate: 0, reason: '', time_create: now(), chats: [],
  };
  trips.push(t);
  return t;
}
// The trip the user is in: with a driver, or stopped and not yet paid.
const openTrip = (user) => trips.find((t) => t.userId === user.id && (OPEN.includes(t.status) || (t.status === 7 && t.pay === 0)));
function freeDriver(t) {
  const d = drivers.find((x) => x.id === t.driverId);
  if (d && d.busy === t.id) d.busy = 0;
}
function addTransaction(user, amount, status) {
  user.balance += status === 1 ? amount : -amount;
  transactions.push({ id: transactions.length + 1, userId: user.id, amount, wallet: user.balance, status, time: now() });
}
function sms(mobile, code) {
  console.log('SMS ' + mobile + ' ' + SMS_PREFIX + code);
}

// ---- HTTP API ----
const fail = (errors, extra) => Object.assign({ error: true, errors: [errors] }, extra);
const validMobile = (m) => /^09\d{9}$/.test(m || '');

const api = {
  'app/user/signin': (q) => {
    const u = users.find((x) => x.mobile === q.mobile && x.password === q.password);
    if (!u) return fail('نام کاربری یا رمز عبور اشتباه می باشد.');
    const token = newKey(), code = newCode();
    pending[token] = { mobile: u.mobile, code, user: u };
    sms(u.mobile, code);
    return { error: false, api: token };
  },
  'app/user/signup': (q) => {
    if (!validMobile(q.mobile)) return fail('شماره موبایل صحیح نمی باشد.');
    if (users.some((x) => x.mobile === q.mobile)) return fail('شماره موبایل در سیستم موجود است امکان ثبت نام مجدد نیست.');
    if (!q.password || q.password.length < 6) return fail('رمز عبور باید حداقل شش رقم باشد.');
    const token = newKey(), code = newCode();
    const [name, ...family] = (q.name || '').trim().split(/\s+/);
    pending[token] = { mobile: q.mobile, code, signup: { password: q.password, name: name || '', family: family.join(' ') } };
    sms(q.mobile, code);
    return { error: false, api: token, code };
  },
  'app/user/signin/verification': (q) => {
    const p = pending[q.api];
    if (!p || p.code !== String(q.code || '').trim()) return fail('کد وارد شده صحیح نمی باشد.');
    delete pending[q.api];
    let u = p.user || users.find((x) => x.mobile === p.mobile);
    if (!u) {
      u = Object.assign({ id: users.length + 1, mobile: p.mobile, api: newKey(), balance: 0, chargeType: 0, blocked: false }, p.signup);
      users.push(u);
    }
    return { error: false, api: u.api, mobile: u.mobile, name: u.name, family: u.family };
  },
  'app/user/send/forget/password': (q) => {
    const u = users.find((x) => x.mobile === q.mobile);
    if (!u) return fail('شماره موبایل در سیستم موجود نیست.');
    const code = newCode();
    pending['forget:' + u.mobile] = { mobile: u.mobile, code, user: u };
    sms(u.mobile, code);
    return { error: false };
  },
  'app/user/verification/forget/password': (q) => {
    const p = pending['forget:' + q.mobile];
    if (!p || p.code !== String(q.code || '').trim()) return fail('کد وارد شده صحیح نمی باشد.');
    if (!q.password || q.password.length < 6) return fail('رمز عبور باید حداقل شش رقم باشد.');
    delete pending['forget:' + q.mobile];
    p.user.password = q.password;
    return { error: false, api: p.user.api };
  },
  'web/user/set/profile': (q, u) => {
    if (!q.first_name || !q.last_name) return fail('اطلاعات وارد شده صحیح نمی باشد');
    u.name = q.first_name;
    u.family = q.last_name;
    return { error: false, name: u.name, family: u.family };
  },
  'web/app/user/update': (q, u, base) => ({ error: false, update, link: base, name: u.name, family: u.family }),
  'web/wallet/status': (q, u) => ({ error: false, balance: u.balance }),
  'app/user/wallet/list': (q, u) => ({
    error: false,
    wallet: transactions.filter((t) => t.userId === u.id).reverse()
      .map((t) => ({ id: t.id, amount: t.amount, wallet: t.wallet, status: String(t.status), time: t.time })),
  }),
  'app/user/set/charge_type': (q, u) => {
    if (!['1', '2', '3'].includes(q.charge_type)) return fail('اپراتور انتخاب شده صحیح نمی باشد.');
    u.chargeType = Number(q.charge_type);
    return { error: false, errors: [] };
  },
  'app/user/category': () => ({ error: false, category: categories }),
  'app/user/support/new': (q, u) => {
    const cat = categories.find((c) => String(c.id) === q.id);
    if (!cat || !q.title) return fail('اطلاعات وارد شده صحیح نمی باشد');
    const ticket = { id: tickets.length + 1, userId: u.id, category_id: cat.id, title: q.title, time: now() };
    tickets.push(ticket);
    return { error: false, id: ticket.id };
  },
  'app/user/list/travel': (q, u, base) => ({
    error: false,
    travel: trips.filter((t) => t.userId === u.id && t.driverId).reverse().map((t) => {
      const d = drivers.find((x) => x.id === t.driverId);
      return {
        id: t.id, type: t.type, cost: t.price_discount, pay: t.pay, status: t.status, path: base + d.photo, plack: d.plack,
        name: d.name, car: d.car, color: d.color, time_create: t.time_create, origin: t.origin_addresses,
        destination: t.destination_addresses, travel_details: travelJson(t).travel_details,
      };
    }),
  }),
  'app/user/payment/travel': (q, u) => {
    const t = trips.find((x) => String(x.id) === q.travel_id && x.userId === u.id);
    if (!t || ![2, 3, 6, 7, 8].includes(t.status)) return fail('سفر یافت نشد.', { status: '0' });
    if (t.pay !== 0) return fail('پرداخت قبلا انجام شده است.', { status: String(t.pay) });
    if (u.balance < t.price_discount) return fail('موجودی کافی نمی باشد.', { status: '6' });
    addTransaction(u, t.price_discount, 2);
    t.pay = 2;
    if (t.status === 7) t.status = 8;
    emitTo(u, 'user.wallet', { error: false, amount: u.balance });
    return { error: false, status: '2', amount: u.balance };
  },
  'app/user/cash/payment/travel': (q, u) => {
    const t = trips.find((x) => String(x.id) === q.travel_id && x.userId === u.id);
    if (!t) return fail('سفر یافت نشد.');
    if (t.pay === 2) return fail('پرداخت قبلا انجام شده است.');
    t.pay = 1;
    if (t.status === 7) t.status = 8;
    return { error: false };
  },
  'app/user/travel/rate': (q, u) => {
    const t = trips.find((x) => String(x.id) === q.travel_id && x.userId === u.id);
    const rate = parseInt(q.rate, 10);
    if (!t || !(rate >= 1 && rate <= 5)) return fail('اطلاعات وارد شده صحیح نمی باشد');
    t.rate = rate;
    t.reason = q.reason || '';
    return { error: false };
  },
  'web/user/calculation/request': (q, u) => {
    const f = fare({ lat: q.lat1, lng: q.lng1, lat2: q.lat2, lng2: q.lng2 });
    if (!f) return fail('مبدا و مقصد صحیح نمی باشد.');
    if (!nearDrivers(f.o).length) return fail('اطراف شما راننده ای وجود ندارد.');
    const t = newTrip(u, f, 0);
    return { error: false, price: f.price_all, distance: f.dist.toFixed(1) + ' کیلومتر', duration: Math.ceil(f.dist * 2 + 1) + ' دقیقه', request_id: t.id };
  },
  'web/user/check/request': (q, u, base) => {
    const t = trips.find((x) => String(x.id) === q.request_id && x.userId === u.id);
    const d = t && drivers.find((x) => x.id === t.driverId);
    if (!d) return fail('هنوز راننده ای درخواست را نپذیرفته است.');
    return { error: false, name: d.name, plaque_car: d.plack.replace(/\./g, ''), car: d.car + ' ' + d.color, pic: base + d.photo };
  },
  'web/user/cancel/request': (q, u) => {
    const t = trips.find((x) => String(x.id) === q.request_id && x.userId === u.id);
    if (!t || ![0, 1, 2, 3].includes(t.status)) return fail('امکان لغو این درخواست وجود ندارد.');
    cancelByUser(t);
    return { error: false };
  },
};
const noAuth = ['app/user/signin', 'app/user/signup', 'app/user/signin/verification',
  'app/user/send/forget/password', 'app/user/verification/forget/password'];

function cancelByUser(t) {
  t.status = 4;
  freeDriver(t);
}

// Form, multipart or JSON body, merged over the query string.
function parseBody(req, raw) {
  const type = req.headers['content-type'] || '';
  const text = raw.toString('utf8');
  if (type.includes('application/json')) return text ? JSON.parse(text) : {};
  if (type.includes('multipart/form-data')) {
    const boundary = '--' + type.split('boundary=')[1].replace(/"/g, '');
    const out = {};
    for (const part of text.split(boundary)) {
      const at = part.indexOf('\r\n\r\n');
      const name = /name="([^"]*)"/.exec(part.slice(0, at));
      if (at > 0 && name) out[name[1]] = part.slice(at + 4).replace(/\r\n$/, '');
    }
    return out;
  }
  return querystring.parse(text);
}

function send(res, status, body, type) {
  res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8' });
  res.end(typeof body === 'string' || Buffer.isBuffer(body) ? body : JSON.stringify(body));
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const url = new URL(req.url, 'http://' + (req.headers.host || 'localhost'));
    const path = url.pathname.replace(/^\/+|\/+$/g, '');
    const base = 'http://' + (req.headers.host || 'localhost') + '/';
    let q;
    try {
      q = Object.assign(Object.fromEntries(url.searchParams), parseBody(req, Buffer.concat(chunks)));
    } catch (e) {
      return send(res, 400, fail('bad request body'));
    }
    if (path === 'animation/gift.json') return send(res, 200, giftAnimation());
    const photo = /^uploads\/driver\/(\d+)\.png$/.exec(path);
    if (photo) return send(res, 200, png(Number(photo[1])), 'image/png');
    if (path.startsWith('control/')) return send(res, 200, control(path.slice(8), q));
    const handler = api[path];
    if (!handler) return send(res, 404, fail('not found: ' + path));
    let user = null;
    if (!noAuth.includes(path)) {
      user = users.find((x) => x.api === (q.api || req.headers.api));
      if (!user) return send(res, 200, fail(INVALID));
    }
    send(res, 200, handler(q, user, base));
  });
});

// ---- socket.io ----
const io = require('socket.io')(server);
const emitTo = (user, event, data) => io.to('user:' + user.id).emit(event, data);
const obj = (d) => (typeof d === 'string' ? JSON.parse(d) : d || {});

io.on('connection', (socket) => {
  const on = (event, handler) => socket.on(event, (data) => {
    let q;
    try {
      q = obj(data);
    } catch (e) {
      return socket.emit(event, fail('bad data'));
    }
    const user = users.find((u) => u.id === socket.userId);
    if (event !== 'connect.start' && !user) return socket.emit(event, { error: true, errors: INVALID });
    const reply = handler(q, user);
    if (reply) socket.emit(event, reply);
  });

  on('connect.start', (q) => {
    const user = users.find((u) => u.api === q.api);
    if (!user || q.type !== 'user') return { error: true, errors: INVALID };
    socket.userId = user.id;
    socket.join('user:' + user.id);
    return { error: false, id: user.id };
  });
  on('my.travel', (q, user) => {
    const t = openTrip(user);
    return {
      error: false, block: user.blocked, update, link: 'http://' + socket.handshake.headers.host + '/',
      travel: t ? travelJson(t) : null,
      jashnvare: { text: festival.text, date: Math.max(0, Math.floor((festival.end - Date.now()) / 1000)), active: festival.active },
    };
  });
  on('travel.list.driver', (q) => {
    const p = point(q.lat, q.lng);
    const near = p ? nearDrivers(p) : [];
    if (!near.length) return { error: true, errors: 'اطراف شما راننده ای وجود ندارد.' };
    return { error: false, entity: near.map((d) => ({ id: d.id, lat: d.lat, lng: d.lng, distance: +km(p, d).toFixed(2) })) };
  });
  on('travel.location', (q) => {
    const p = point(q.lat, q.lng);
    return p ? { error: false, list: address(p) } : { error: true, errors: 'موقعیت صحیح نمی باشد.' };
  });
  on('travel.calculation.cost', (q) => {
    const f = fare(q);
    if (!f) return { error: true, errors: 'مبدا و مقصد صحیح نمی باشد.' };
    return { error: false, price_all: f.price_all, price_discount: f.price_discount, discount_id: f.discount_id, type: f.type, distance: +f.dist.toFixed(2) };
  });
  on('user.discount', (q) => {
    const d = findDiscount(q.discount);
    return d ? { error: false, id: d.id, code: d.code, percent: d.percent } : { error: true, errors: 'کد تخفیف شما نا معتبر است.' };
  });
  on('user.wallet', (q, user) => ({ error: false, amount: user.balance }));
  on('travel.send', (q, user) => {
    const f = fare(q);
    if (!f) return { error: true, errors: 'مبدا و مقصد صحیح نمی باشد.' };
    if (openTrip(user) || trips.some((t) => t.userId === user.id && t.status === 1)) return { error: true, errors: 'سفر دیگری در جریان است.' };
    if (!nearDrivers(f.o).length) return { error: true, errors: 'اطراف شما راننده ای وجود ندارد.' };
    const t = newTrip(user, f, 1);
    // a request no driver takes in time ends as the operator's "endtime" would end it
    setTimeout(() => t.status === 1 && control('endtime', { travel_id: t.id }), REQUEST_TIMEOUT_MS).unref();
    return { error: false, tr: { travel: travelJson(t) } };
  });
  on('travel.user.deny', (q, user) => {
    const t = trips.find((x) => String(x.id) === String(q.travel) && x.userId === user.id);
    if (t && [0, 1, 2, 3].includes(t.status)) cancelByUser(t);
  });
  on('chat.send', (q, user) => {
    const t = trips.find((x) => String(x.id) === String(q.travel_id) && x.userId === user.id);
    if (!t || !q.msg) return { error: true, errors: 'پیام ارسال نشد.' };
    const chat = { type: 0, travel_id: String(t.id), msg: String(q.msg), time: now() };
    t.chats.push(chat);
    emitTo(user, 'chat.send', chat);
  });
});

// ---- control: what the driver's app or an operator would cause ----
function control(name, q) {
  if (name === 'state') return { users, drivers, trips, transactions, tickets, pending };
  if (name === 'news') {
    const news = { title: q.title || '', text: q.text || '', path: q.path || '' };
    const to = users.filter((u) => !q.mobile || u.mobile === q.mobile);
    to.forEach((u) => emitTo(u, 'user.news', news));
    return { error: false, sent: to.length };
  }
  if (name === 'update') {
    update = String(q.update || '66');
    return { error: false, update };
  }
  if (name === 'charge') {
    const u = users.find((x) => x.mobile === q.mobile || x.api === q.api);
    const amount = parseInt(q.amount, 10);
    if (!u || !(amount > 0)) return fail('user or amount');
    addTransaction(u, amount, 1);
    emitTo(u, 'user.wallet', { error: false, amount: u.balance });
    return { error: false, amount: u.balance };
  }
  const id = q.travel_id || q.id;
  const t = id ? trips.find((x) => String(x.id) === String(id)) : trips[trips.length - 1];
  if (!t) return fail('no such trip');
  const user = users.find((u) => u.id === t.userId);
  const need = (statuses) => statuses.includes(t.status);
  const ref = { travel_id: String(t.id) };
  switch (name) {
    case 'accept': {
      if (!need([1])) return fail('trip is not waiting for a driver');
      const d = q.driver_id ? drivers.find((x) => String(x.id) === String(q.driver_id) && !x.busy) : nearDrivers(t.o)[0];
      if (!d) return fail('no free driver');
      Object.assign(t, { driverId: d.id, status: 2 });
      d.busy = t.id;
      emitTo(user, 'travel.accept', { travel: travelJson(t), driver: driverJson(d) });
      break;
    }
    case 'location': {
      const d = drivers.find((x) => x.id === t.driverId);
      if (!d || !need(OPEN)) return fail('trip has no driver on the way');
      const target = t.status === 6 ? t.d : t.o;
      const p = point(q.lat, q.lng) || { lat: d.lat + (target.lat - d.lat) / 3, lng: d.lng + (target.lng - d.lng) / 3 };
      Object.assign(d, p);
      emitTo(user, 'user.travel.location', Object.assign(ref, { lat: String(d.lat), lng: String(d.lng) }));
      break;
    }
    case 'closer':
      if (!need([2])) return fail('trip is not accepted');
      t.status = 3;
      emitTo(user, 'travel.closer', ref);
      break;
    case 'start':
      if (!need([2, 3])) return fail('trip is not accepted');
      t.status = 6;
      emitTo(user, 'travel.start', ref);
      break;
    case 'stop':
      if (!need([6])) return fail('trip is not started');
      t.status = t.pay ? 8 : 7;
      freeDriver(t);
      emitTo(user, 'travel.stop', {
        id: t.id, status: t.status, pay: t.pay, price_all: t.price_all, price_discount: t.price_discount,
        origin_addresses: t.origin_addresses, destination_addresses: t.destination_addresses,
      });
      break;
    case 'deny':
      if (!need([2, 3])) return fail('trip is not accepted');
      t.status = 5;
      freeDriver(t);
      emitTo(user, 'travel.after.deny', ref);
      break;
    case 'cash':
      if (!need([6, 7]) || t.pay === 2) return fail('trip is not payable in cash');
      t.pay = 1;
      if (t.status === 7) t.status = 8;
      emitTo(user, 'payment.cash', ref);
      break;
    case 'chat': {
      if (!t.driverId || !q.msg) return fail('trip has no driver or msg is empty');
      const chat = { type: 1, travel_id: String(t.id), msg: String(q.msg), time: now() };
      t.chats.push(chat);
      emitTo(user, 'chat.send', chat);
      break;
    }
    case 'endtime':
      if (!need([1])) return fail('trip is not waiting for a driver');
      t.status = 9;
      emitTo(user, 'travel.endTime', ref);
      break;
    default:
      return fail('no such control: ' + name);
  }
  return { error: false, travel: travelJson(t) };
}

// ---- assets: the gift animation and the drivers' photos ----
function giftAnimation() {
  const still = (k) => ({ a: 0, k });
  const box = {
    ty: 'gr', nm: 'box', it: [
      { ty: 'rc', nm: 'rect', d: 1, s: still([80, 80]), p: still([0, 0]), r: still(10) },
      { ty: 'fl', nm: 'fill', c: still([0.84, 0, 0.98, 1]), o: still(100) },
      { ty: 'tr', p: still([0, 0]), a: still([0, 0]), s: still([100, 100]), r: still(0), o: still(100), sk: still(0), sa: still(0) },
    ],
  };
  const turn = { a: 1, k: [{ t: 0, s: [0], e: [360], i: { x: [0.5], y: [1] }, o: { x: [0.5], y: [0] } }, { t: 60 }] };
  return {
    v: '4.8.0', fr: 30, ip: 0, op: 60, w: 200, h: 200, nm: 'gift', ddd: 0, assets: [],
    layers: [{
      ddd: 0, ind: 1, ty: 4, nm: 'gift', sr: 1, ao: 0, ip: 0, op: 60, st: 0, bm: 0, shapes: [box],
      ks: { o: still(100), r: turn, p: still([100, 100, 0]), a: still([0, 0, 0]), s: still([100, 100, 100]) },
    }],
  };
}
// A 32x32 PNG of one colour per driver.
function png(id) {
  const crc = (buf) => {
    let c = ~0;
    for (const b of buf) {
      c ^= b;
      for (let k = 0; k < 8; k++) c = c & 1 ? (c >>> 1) ^ 0xedb88320 : c >>> 1;
    }
    return ~c >>> 0;
  };
  const chunk = (type, data) => {
    const len = Buffer.alloc(4), sum = Buffer.alloc(4), body = Buffer.concat([Buffer.from(type), data]);
    len.writeUInt32BE(data.length);
    sum.writeUInt32BE(crc(body));
    return Buffer.concat([len, body, sum]);
  };
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(32, 0);
  ihdr.writeUInt32BE(32, 4);
  ihdr.set([8, 2, 0, 0, 0], 8);
  const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(96).map((_, i) => [(id * 70) % 256, (id * 130) % 256, 200][i % 3])]);
  const pixels = zlib.deflateSync(Buffer.concat(Array(32).fill(row)));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', ihdr), chunk('IDAT', pixels), chunk('IEND', Buffer.alloc(0))]);
}

server.listen(Number(process.env.PORT || 0), '127.0.0.1', () => {
  console.log('LISTENING ' + server.address().port);
});
// exit when the parent (the JVM) closes our stdin
process.stdin.on('end', () => process.exit(0));
process.stdin.resume();
