// Stand-in for the platform's server (REST + socket.io chat), for tries and tests of the app.
// State lives in memory, seeded from seed.json; every answer is computed from the request and the state.
// Usage: node stubs/server/server.js [--port N]   (0 = free port); prints "STUB_URL http://127.0.0.1:<port>/".
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), crypto = require('crypto');
const { Server } = require('socket.io');

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const arg = (n, d) => { const i = process.argv.indexOf(n); return i > 0 ? process.argv[i + 1] : d; };
const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==', 'base64');
const uploads = new Map([['qr.png', { type: 'image/png', data: PNG }], ['usdt-qr.png', { type: 'image/png', data: PNG }], ['banner.png', { type: 'image/png', data: PNG }]]);
const newId = () => crypto.randomBytes(12).toString('hex');
const p2 = n => String(n).padStart(2, '0');
const ymd = d => `${d.getFullYear()}-${p2(d.getMonth() + 1)}-${p2(d.getDate())}`;
const stamp = d => `${ymd(d)} ${p2(d.getHours())}:${p2(d.getMinutes())}:${p2(d.getSeconds())}`;
const mins = hm => { const [h, m] = hm.split(':').map(Number); return h * 60 + m; };
const nowMins = () => { const d = new Date(); return d.getHours() * 60 + d.getMinutes(); };
const ampm = hm => { const m = mins(hm) % 1440, h = Math.floor(m / 60); return `${p2(h % 12 || 12)}:${p2(m % 60)} ${h < 12 ? 'AM' : 'PM'}`; };
const num = v => (v === '' || v === null || v === undefined) ? NaN : Number(v);

const ADMIN = seed.chat.adminId;
const state = {
  users: Object.fromEntries(seed.users.map(u => [u.id, JSON.parse(JSON.stringify(u))])),
  fundModes: seed.fundModes, adminUpis: seed.adminUpis, upiBarCode: seed.upiBarCode, usdt: seed.usdt,
  contact: seed.contact, headline: seed.headline, callOption: seed.callOption, paymentMode: seed.paymentMode, funding: seed.funding, gateway: seed.gateway,
  withdraw: seed.withdraw, markets: seed.markets, jackpots: seed.jackpots, adminId: ADMIN,
  statements: [],
  rooms: {}, otps: {}, online: { [ADMIN]: seed.chat.adminStatus }, payments: {}, upiPayments: [], fundRequests: [], withdrawals: [],
  bids: [], calls: [], netbanking: [], requests: []
};
const contentType = m => m.images.length ? (m.message ? 3 : 2) : m.audios.length ? 4 : m.pdfs.length ? 5 : m.videos.length ? 6 : m.apks.length ? 7 : 1;
function makeMsg(b, room, sender, when) {
  const d = when || new Date(), arr = k => Array.isArray(b[k]) ? b[k] : [];
  const m = {
    _id: newId(), room, sender, receiver: b.receiver || (sender === ADMIN ? room.split('-').slice(1).join('-') : ADMIN),
    userName: b.userName || (sender === ADMIN ? 'Admin' : ''), message: b.message || '',
    images: arr('images'), audios: arr('audios'), videos: arr('videos'), pdfs: arr('pdfs'), apks: arr('apks'),
    replyName: b.replyName || '', replyMessage: b.replyMessage || '', replyImages: arr('replyImages'),
    isRead: false, isDeleted: false, messStatus: 1, dateTime: when ? stamp(d) : (b.dateTime || stamp(d)),
    dateTimestamp: when ? String(Math.floor(d / 1000)) : String(b.dateTimestamp || Math.floor(d / 1000))
  };
  m.msgContentType = b.msgContentType || contentType(m);
  (state.rooms[room] = state.rooms[room] || []).push(m);
  return m;
}
for (const [room, list] of Object.entries(seed.chat.rooms))
  for (const s of list) makeMsg(s, room, ADMIN, new Date(Date.now() - s.minutesAgo * 60000));

// The user a call names in its body, else the signed-in user of its Authorization header; none: undefined.
const userOf = (b, req) => state.users[b.userId || b.user_id || b.id || req.headers.authorization];
const EXPIRED = 'Session expired, please login again';
const base = req => `http://${req.headers.host}/`;
const provider = id => state.markets.find(p => p.providerId === id) || state.jackpots.find(p => p.providerId === id);
// Today's status of a provider: 1 before open, 2 after open before close, 3 after close or on a holiday.
const todayStatus = p => { const n = nowMins(); return p.holiday ? 3 : n < mins(p.open) ? 1 : n < mins(p.close) ? 2 : 3; };
const running = p => !p.holiday && nowMins() < mins(p.close);
function dates(p) {
  const out = [];
  for (let i = 0; i < 7; i++) { const d = new Date(); d.setDate(d.getDate() + i); out.push({ date: ymd(d), status: i ? 1 : todayStatus(p) }); }
  return out;
}
function credit(u, amount, what) {
  u.wallet = Math.round((u.wallet + amount) * 100) / 100; console.log(`wallet ${u.id} +${amount} (${what}) = ${u.wallet}`);
  state.statements.push({ _id: newId(), userId: u.id, date: stamp(new Date()), remark: what, status: amount < 0 ? 'debit' : 'credit', amount: Math.abs(amount), balance: u.wallet });
}
function withdrawCheck(u, amt) {
  const w = state.withdraw;
  if (!u) return 'User not found';
  if (!(amt > 0)) return 'Enter a valid amount';
  if (amt > u.wallet) return 'Insufficient Wallet Balance.';
  if (amt < w.min || amt > w.max) return `You can withdraw a minimum of ₹${w.min} and a maximum of ₹${w.max}.`;
  return null;
}
function placeWithdraw(u, amt, extra) {
  credit(u, -amt, 'withdraw');
  const w = Object.assign({ _id: newId(), userId: u.id, amount: amt, status: 'pending', dateTime: stamp(new Date()) }, extra);
  state.withdrawals.push(w);
  return w;
}
function fundProof(kind, f, files) {
  const u = state.users[f.userId], amt = num(f.amount), img = files.find(x => x.field === 'image');
  if (!u) return { status: false, message: 'User not found' };
  if (!(amt > 0)) return { status: false, message: 'Enter a valid amount' };
  if (!f.utrNumber) return { status: false, message: kind === 'usdt' ? 'Enter the transaction id' : 'Enter the UTR number' };
  if (!img) return { status: false, message: 'Upload the payment screenshot' };
  if (state.fundRequests.some(r => r.utrNumber === f.utrNumber)) return { status: false, message: 'This UTR number was already submitted' };
  const name = save(img);
  state.fundRequests.push({ _id: newId(), kind, userId: u.id, upiId: f.upiId, amount: amt, utrNumber: f.utrNumber, image: 'uploads/' + name, status: 'pending', dateTime: stamp(new Date()) });
  return { status: true, message: kind === 'usdt' ? 'USDT payment proof submitted. It will be verified soon.' : 'Fund request submitted. It will be verified soon.' };
}
function save(f) {
  const name = `${Date.now()}-${uploads.size}-${(path.basename(f.filename || 'file') || 'file').replace(/[^\w.-]/g, '_')}`;
  uploads.set(name, { type: f.type, data: f.data });
  return name;
}
function multipart(buf, ct) {
  const m = /boundary=(?:"([^"]+)"|([^;\s]+))/i.exec(ct || ''), fields = {}, files = [];
  if (!m) return { fields, files };
  const b = Buffer.from('--' + (m[1] || m[2]));
  let i = buf.indexOf(b);
  while (i >= 0) {
    let s = i + b.length;
    if (buf.slice(s, s + 2).toString() === '--') break;
    s += 2;
    const he = buf.indexOf('\r\n\r\n', s), next = buf.indexOf(b, he);
    if (he < 0 || next < 0) break;
    const head = buf.slice(s, he).toString(), data = buf.slice(he + 4, next - 2);
    const name = (/[; ]name="([^"]*)"/i.exec(head) || [])[1], fn = /filename="([^"]*)"/i.exec(head);
    if (fn) files.push({ field: name, filename: fn[1], type: (/content-type:\s*([^\r\n]+)/i.exec(head) || [])[1] || 'application/octet-stream', data });
    else fields[name] = data.toString();
    i = next;
  }
  return { fields, files };
}
const page = (title, body) => `<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width"><title>${title}</title></head><body><h3>${title}</h3>${body}</body></html>`;

// REST handlers: (body, req, files) -> JSON (or {_html}/{_file}); body is the parsed JSON or multipart fields.
const api = {
  'api/userWalletBalance': b => { const u = state.users[b.id]; return u ? { status: 1, data: { wallet_balance: u.wallet, username: u.username }, message: 'ok' } : { status: 55, message: EXPIRED }; },
  'api/getPaymentModeStatus': () => ({ status: 1, data: state.fundModes, message: 'ok' }),
  'api/hearderText': () => ({ status: 1, upiID: (state.adminUpis[0] || {}).upi || '', upiBarCode: state.upiBarCode, headline: state.headline, callOption: state.callOption }),
  'api/usdtSetting': (b, req) => ({ status: 1, data: { address: state.usdt.address, qrUrl: base(req) + 'uploads/usdt-qr.png', price: state.usdt.price } }),
  'api/getAppBanner': (b, req) => ({ status: 1, imagePath: base(req) + 'uploads/banner.png' }),
  'api/walletContact': () => ({ status: 1, data: [state.contact], message: 'ok' }),
  'api/kuberMorningDashboardData': () => ({ status: 1, result: Object.fromEntries(state.markets.map(p => [p.providerId, {
    providerId: p.providerId, providerName: p.providerName, providerResult: p.providerResult, openBidTime: ampm(p.open),
    closeBidTime: ampm(p.close), isBidOpen: running(p), sortOrder: p.sortOrder }])) }),
  'api/getMinMaxFunding': b => {
    const a = num(b.amount), f = state.funding;
    if (!(a > 0)) return { status: 0, message: 'Enter a valid amount' };
    if (a < f.min) return { status: 0, message: `Minimum deposit is ₹${f.min}` };
    if (a > f.max) return { status: 0, message: `Maximum deposit is ₹${f.max}` };
    return { status: 1, message: 'Amount accepted' };
  },
  'api/getPaymentMode': (b, req) => { const u = userOf(b, req); return u ? { status: 1, data: [{ mode: 'upi', redirectURL: '' }, { mode: 'net banking', redirectURL: base(req) + 'netbanking?user=' + u.id }], message: 'ok' } : { status: 55, message: EXPIRED }; },
  'api/getUPI': b => {
    const l = state.adminUpis; if (!l.length) return { status: 0, message: 'No UPI id available right now' };
    const u = l[(l.findIndex(x => x.id === b.last_id) + 1) % l.length];
    return { status: 1, data: u.upi, id: u.id, mobile: state.contact.number, message: 'ok' };
  },
  'api/autoPaymentUpi': b => {
    const u = state.users[b.userId], a = num(b.amount), ok = /^(approved|success)$/i.test(b.payment_status || '');
    if (!u) return { status: 0, message: 'User not found' };
    const rec = { _id: newId(), userId: u.id, transactionId: b.transactiondId, reference_id: b.reference_id, amount: b.amount, app: b.app, upi: b.UPI_name, status: ok ? 'credited' : 'failed', dateTime: stamp(new Date()) };
    if (ok && !(a > 0)) rec.status = 'no amount';
    state.upiPayments.push(rec);
    if (rec.status !== 'credited') return { status: 0, message: ok ? 'Payment received without an amount; our team will verify it.' : `Payment ${b.payment_status || 'not completed'}; nothing was added.` };
    credit(u, a, 'upi');
    return { status: 1, message: `₹${a} added to your wallet.`, wallet_balance: u.wallet };
  },
  'api/paymentCollect': (b, req) => {
    const a = num(b.payment_amount), f = state.funding, u = userOf(b, req);
    if (!u) return { status: false, message: EXPIRED };
    if (!(a >= f.min && a <= f.max)) return { status: false, message: `Amount must be between ₹${f.min} and ₹${f.max}` };
    const id = newId(), pay = base(req) + 'pay/' + id, upi = (state.adminUpis[0] || {}).upi || '';
    state.payments[id] = { _id: id, userId: u.id, amount: a, status: 'pending', dateTime: stamp(new Date()) };
    // state.gateway "upi": a UPI link; the UPI app's payment reaches the gateway through its url (pay/<id>/complete)
    const url = state.gateway === 'upi' ? `upi://pay?pa=${encodeURIComponent(upi)}&pn=Talrerix&tr=${id}&am=${a}&cu=INR&url=${encodeURIComponent(pay)}` : pay;
    return { status: true, message: 'ok', data: { _id: id, urlType: state.gateway, url } };
  },
  'api/paymentStatus': b => {
    const p = state.payments[b.id]; if (!p) return { status: false, message: 'Payment not found' };
    const msg = { pending: 'Payment is pending.', completed: `Payment of ₹${p.amount} successful.`, failed: 'Payment failed.' }[p.status];
    return { status: true, data: { _id: p._id, status: p.status, amount: p.amount, message: msg } };
  },
  'api/profileData': b => {
    const u = state.users[b.id]; if (!u) return { status: 0, message: 'User not found' };
    const a = u.banks.find(x => x.active);
    return { status: 1, data: a ? { accountNo: a.old_acc_no, ifscCode: a.ifscCode, bankName: a.bankName, accountHolderName: a.accountHolderName } : {}, message: 'ok' };
  },
  'api/withdrawText': b => {
    if (!state.users[b.id]) return { status: 0, message: 'User not found' };
    const w = state.withdraw;
    return { status: 1, data: { textMain: w.textMain, number: state.contact.number, timing: w.timing, minwithdraw: String(w.min), maxwithdrawamount: String(w.max) } };
  },
  'api/withdrawFund2': (b, req) => {
    const u = userOf(b, req), a = num(b.req_amount), e = withdrawCheck(u, a);
    if (e) return { status: false, message: e };
    placeWithdraw(u, a, { mode: 'instant' });
    return { status: true, message: `Withdraw request of ₹${a} submitted.` };
  },
  'fundreq/withdrawFund': b => {
    const u = state.users[b.user_id], a = num(b.req_amount), e = withdrawCheck(u, a);
    if (e) return { status: 0, message: e };
    placeWithdraw(u, a, { mode: b.withdrawalMode, accNumber: b.accNumber, ifscCode: b.ifscCode, bankName: b.bankName, accName: b.accName, req_date: b.req_date, req_time: b.req_time });
    return { status: 1, message: `Withdraw request of ₹${a} submitted.` };
  },
  'api/fundAmountData': () => ({ status: 1, data: { laksh365FundingAmount: state.funding.amounts }, message: 'ok' }),
  'api/getpaymentdataDetail': () => ({ statusCode: 200, message: 'ok', data: { payMentDetails: { paymentMode: state.paymentMode } } }),
  'api/bankDetailsActive': b => {
    const u = state.users[b.userId], acc = u && u.banks.find(x => x.old_acc_no === b.account_no);
    if (!acc) return { status: '0', message: 'Bank account not found' };
    u.banks.forEach(x => { x.active = x === acc; });
    return { status: '1', message: 'Bank account activated' };
  },
  'api/accountStatement': (b, req) => {
    const u = userOf(b, req); if (!u) return { status: 0, data: [], message: 'User not found' };
    return { status: 1, data: state.statements.filter(e => e.userId === u.id).reverse(), message: 'ok' };
  },
  'api/user/forgotOtpSend': b => {
    const u = Object.values(state.users).find(x => x.deviceId && x.deviceId === b.deviceId);
    if (!u) return { status: 0, message: 'This device is not registered. Please login again.' };
    const otp = String(crypto.randomInt(1000, 10000));
    state.otps[u.mobile] = otp;
    console.log(`OTP for ${u.mobile}: ${otp}`);
    return { status: 1, mobile: u.mobile, message: `OTP sent to ${u.mobile}` };
  },
  'api/user/forgotOtpVerify': b => {
    if (!b.otp || state.otps[b.mobileNumber] !== String(b.otp)) return { status: 0, message: 'Invalid OTP' };
    delete state.otps[b.mobileNumber];
    return { status: 1, message: 'OTP verified' };
  },
  'api/verifyOtp': b => {
    const ok = b.OTP && state.otps[b.mobileNumber] === String(b.OTP);
    if (ok) delete state.otps[b.mobileNumber];
    return ok ? { status: 1, data: { type: 'success' }, message: 'OTP verified' } : { status: 0, data: { type: 'error' }, message: 'Invalid OTP' };
  },
  'call/start': b => {
    if (!b.fromId || !b.toId) return { status: 0, message: 'fromId and toId are required' };
    const c = { callId: newId(), fromId: b.fromId, toId: b.toId, fromType: b.fromType, toType: b.toType, dateTime: stamp(new Date()) };
    state.calls.push(c);
    return { status: 1, message: 'Call started', callId: c.callId };
  },
  'api/addManualPayment': b => {
    const u = state.users[b.userId], a = num(b.amount);
    const e = !u ? 'User not found' : !(a > 0) ? 'Enter a valid amount' : !b.utrNumber ? 'Enter the UTR number' : state.fundRequests.some(r => r.utrNumber === b.utrNumber) ? 'This UTR number was already submitted' : null;
    if (e) return { code: 1, status: false, msg: e };
    let image = null;
    if (b.base64Image) image = 'uploads/' + save({ filename: 'proof.jpg', type: 'image/jpeg', data: Buffer.from(String(b.base64Image).replace(/^data:[^,]*,/, ''), 'base64') });
    state.fundRequests.push({ _id: newId(), kind: 'manual', userId: u.id, upiId: b.upiId, amount: a, utrNumber: b.utrNumber, image, status: 'pending', dateTime: stamp(new Date()) });
    return { code: 0, status: true, message: 'Payment proof received. It will be verified soon.' };
  },
  'api/uploadFundRequest': (b, req, files) => fundProof('manual', b, files),
  'manualPayment/addManualPayment/upload': (b, req, files) => fundProof('manual', b, files),
  'api/addUsdtPaymentProof': (b, req, files) => fundProof('usdt', b, files),
  'api/uploadMediaFiles': (b, req, files) => files.length ? { status: true, files: files.map(f => ({ fieldName: f.field, url: base(req) + 'uploads/' + save(f) })) } : { status: false, files: [], message: 'No files' },
  'api/jackpotProviders': () => ({ status: 1, result: state.jackpots.map(p => { const r = running(p); return {
    providerId: p.providerId, providerName: p.providerName, providerResult: p.providerResult,
    displayText: r ? 'Betting Is Running for Today' : 'Betting Is Closed for Today', colorCode: r ? '#2E7D32' : '#C62828',
    resultStatus: r ? 0 : 1, openBidTime: ampm(p.open), closeBidTime: ampm(p.close) }; }) }),
  'api/gameDates': b => { const p = provider(b.providerId); return p ? { status: 1, result: dates(p) } : { status: 0, result: [], message: 'Unknown provider' }; },
  'api/submitBids': b => {
    const u = state.users[b.userId], p = provider(b.providerId), bids = Array.isArray(b.bids) ? b.bids : [];
    if (!u) return { status: false, message: 'User not found' };
    if (!p) return { status: false, message: 'Unknown provider' };
    const d = dates(p).find(x => x.date === b.date);
    if (!d || d.status === 3) return { status: false, message: 'Betting Is Closed for this date' };
    const total = bids.reduce((s, x) => s + (parseInt(x.points, 10) || 0), 0);
    if (!bids.length || total <= 0 || bids.some(x => !(parseInt(x.points, 10) > 0))) return { status: false, message: 'Enter points for every bid' };
    if (total > u.wallet) return { status: false, message: 'Insufficient Wallet Balance' };
    credit(u, -total, 'bids');
    state.bids.push({ _id: newId(), userId: u.id, providerId: p.providerId, gameType: b.gameType, session: b.session, date: b.date, bids, total, dateTime: stamp(new Date()) });
    return { status: true, message: 'Bid Placed Successfully', updatedWalletBal: Math.floor(u.wallet) };
  },
  // The bank page of a user (?user=): it asks the amount, then pays it (success, credited once) or not (failure).
  'netbanking': (b, req) => {
    const q = new URL(req.url, 'http://x').searchParams, u = state.users[q.get('user')], a = num(q.get('amount')), f = state.funding;
    if (!u) return { _html: page('Net Banking', `<p id="result">${EXPIRED}</p>`) };
    const form = err => ({ _html: page('Net Banking', `${err}<form action="/netbanking"><input type="hidden" name="user" value="${u.id}"><input id="amount" name="amount" type="number" min="${f.min}" max="${f.max}" step="1"> <button id="pay">Continue</button></form>`) });
    if (!q.has('amount')) return form('');
    if (!(Number.isInteger(a) && a >= f.min && a <= f.max)) return form(`<p id="error">Enter a whole amount from ₹${f.min} to ₹${f.max}</p>`);
    const nb = { _id: newId(), userId: u.id, amount: a, result: 'pending', dateTime: stamp(new Date()) };
    state.netbanking.push(nb);
    return { _html: page(`Pay ₹${a}`, `<a id="success" href="/netbanking/${nb._id}/success">Pay (success)</a><br><br><a id="failure" href="/netbanking/${nb._id}/failure">Cancel (failure)</a>`) };
  },
  // admin side: the gateway's answer to api/paymentCollect (urlType "webview", or "upi": a UPI link)
  'admin/gateway': b => {
    if (!/^(webview|upi)$/.test(b.urlType)) return { status: false, message: 'urlType is "webview" or "upi"' };
    state.gateway = b.urlType;
    return { status: true, urlType: state.gateway };
  },
  // admin side of the chat
  'admin/send': b => {
    if (!b.room) return { status: false, message: 'room is required' };
    const m = makeMsg(b, b.room, ADMIN);
    io.to(b.room).emit('receive_message', m);
    return { status: true, data: m };
  },
  'admin/delete': b => {
    const m = (state.rooms[b.room] || []).find(x => x._id === b._id);
    if (!m) return { status: false, message: 'Message not found' };
    Object.assign(m, { isDeleted: true, messStatus: 3 });
    io.to(b.room).emit('deleteMessId', { _id: m._id });
    return { status: true };
  },
  'admin/read': b => {
    const ids = (state.rooms[b.room] || []).filter(m => m.sender !== ADMIN && !m.isRead).map(m => { m.isRead = true; return m._id; });
    io.to(b.room).emit('messages_read', ids);
    return { status: true, ids };
  },
  'admin/typing': b => { io.to(b.room).emit('user_typing', { isTyping: !!b.isTyping, user: ADMIN }); return { status: true }; },
  // the admin's own status ("Online" / "Offline"), sent to every chat; and the in-app call setting (api/hearderText)
  'admin/status': b => {
    if (b.status !== 'Online' && b.status !== 'Offline') return { status: false, message: 'status must be Online or Offline' };
    state.online[ADMIN] = b.status;
    io.emit('adminOnlineStatus', b.status);
    return { status: true };
  },
  'admin/callOption': b => { state.callOption = !!b.callOption; return { status: true, callOption: state.callOption }; }
};
const oldBank = id => { const u = state.users[id]; return u ? { status: 1, data: u.banks, message: 'ok' } : { status: 0, data: [], message: 'User not found' }; };
function route(p, b, req, files) {
  let m;
  if (api[p]) return api[p](b, req, files);
  if ((m = /^api\/oldBankAccHistory\/([^/]+)$/.exec(p))) return oldBank(decodeURIComponent(m[1]));
  if (p === 'state') return Object.assign({}, state, { uploads: [...uploads.keys()] });
  if ((m = /^uploads\/(.+)$/.exec(p))) { const f = uploads.get(decodeURIComponent(m[1])); return f ? { _file: f } : null; }
  if ((m = /^netbanking\/([0-9a-f]+)\/(success|failure)$/.exec(p))) {
    const nb = state.netbanking.find(x => x._id === m[1]); if (!nb) return null;
    if (nb.result === 'pending') { nb.result = m[2]; if (m[2] === 'success') credit(state.users[nb.userId], nb.amount, 'net banking'); }
    return { _html: page(`Payment ${nb.result}`, `<p id="result">${nb.result}</p>`) };
  }
  if ((m = /^pay\/([0-9a-f]+)(?:\/(complete|fail))?$/.exec(p))) {
    const pay = state.payments[m[1]]; if (!pay) return null;
    if (m[2] && pay.status === 'pending') {
      pay.status = m[2] === 'complete' ? 'completed' : 'failed';
      if (pay.status === 'completed') credit(state.users[pay.userId], pay.amount, 'gateway');
    }
    if (pay.status !== 'pending') return { _html: page(`Payment ${pay.status}`, `<p id="result">Payment of ₹${pay.amount} ${pay.status}. You can close this page.</p>`) };
    return { _html: page(`Pay ₹${pay.amount}`, `<a id="complete" href="/pay/${pay._id}/complete">Complete payment</a><br><br><a id="fail" href="/pay/${pay._id}/fail">Fail payment</a>`) };
  }
  return null;
}
const trim = v => typeof v === 'string' ? (v.length > 200 ? v.slice(0, 200) + '…' : v) : Array.isArray(v) ? v.map(trim) : v && typeof v === 'object' ? Object.fromEntries(Object.entries(v).map(([k, x]) => [k, trim(x)])) : v;
const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', c => chunks.push(c));
  req.on('end', () => {
    const buf = Buffer.concat(chunks), ct = req.headers['content-type'] || '', p = new URL(req.url, 'http://x').pathname.replace(/^\/+|\/+$/g, '');
    let body = {}, files = [], out;
    try {
      if (/multipart\/form-data/i.test(ct)) ({ fields: body, files } = multipart(buf, ct));
      else if (buf.length) body = JSON.parse(buf.toString());
      if (p !== 'state' && !p.startsWith('uploads/')) state.requests.push({ method: req.method, path: p, body: trim(files.length ? Object.assign({}, body, { files: files.map(f => `${f.field}:${f.filename}`) }) : body) });
      out = route(p, body || {}, req, files);
    } catch (e) {
      res.writeHead(400, { 'Content-Type': 'application/json' });
      return res.end(JSON.stringify({ status: 0, message: 'Bad request: ' + e.message }));
    }
    if (!out) { res.writeHead(404, { 'Content-Type': 'application/json' }); return res.end(JSON.stringify({ status: 0, message: 'Not found: ' + p })); }
    if (out._file) { res.writeHead(200, { 'Content-Type': out._file.type, 'Content-Length': out._file.data.length }); return res.end(out._file.data); }
    if (out._html) { res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' }); return res.end(out._html); }
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(out));
  });
});

// socket.io chat
const io = new Server(server, { cors: { origin: '*' }, maxHttpBufferSize: 1e7 });
io.on('connection', socket => {
  const log = (ev, body) => state.requests.push({ method: 'WS', path: ev, body: trim(body === undefined ? null : body) });
  const on = (ev, fn) => socket.on(ev, (...a) => { log(ev, a[0]); try { fn(...a); } catch (e) { console.error(ev, e); } });
  on('user_connected', id => { socket.data.userId = id; state.online[id] = 'Online'; socket.broadcast.emit('user_status_change', JSON.stringify({ userId: id, status: 'Online' })); });
  on('join_room', room => { socket.join(room); socket.emit('adminOnlineStatus', state.online[ADMIN]); });
  on('get_messages', room => socket.emit('chat_history', state.rooms[room] || []));
  on('send_message', b => {
    if (!b || !b.room) return;
    const m = makeMsg(b, b.room, b.sender || socket.data.userId);
    io.to(b.room).emit('receive_message', m);
  });
  on('mark_read', b => {
    const ids = new Set((b && b.messageIds) || []), read = [];
    (state.rooms[b.room] || []).forEach(m => { if (ids.has(m._id)) { m.isRead = true; read.push(m._id); } });
    io.to(b.room).emit('messages_read', read);
  });
  const typing = t => b => { if (b && b.room) socket.to(b.room).emit('user_typing', { isTyping: t, user: b.user }); };
  on('typing_start', typing(true));
  on('typing_end', typing(false));
  on('userOnlineStatus', b => { if (!b || !b.userId) return; state.online[b.userId] = b.status; socket.broadcast.emit('user_status_change', JSON.stringify({ userId: b.userId, status: b.status })); });
  socket.on('disconnect', () => { const id = socket.data.userId; if (id) { state.online[id] = 'Offline'; socket.broadcast.emit('user_status_change', JSON.stringify({ userId: id, status: 'Offline' })); } });
});

server.listen(Number(arg('--port', 8085)), '127.0.0.1', () => console.log(`STUB_URL http://127.0.0.1:${server.address().port}/`));
