// Stand-in for the card-charging payment processor behind a purchase. It answers UNPAID: every
// charge is declined, unless a row of the server class LBBillingApproval exists whose
// `stripeCardId` is the charged card's stripe card id. Only test code creates such rows (with the
// master key); nothing in stubs/ or in the app does. Each attempt is recorded in LBBillingCharge.
const crypto = require('crypto');

async function isApproved(stripeCardId) {
  if (!stripeCardId) return false;
  const approval = await new Parse.Query('LBBillingApproval')
    .equalTo('stripeCardId', stripeCardId)
    .first({ useMasterKey: true });
  return !!approval;
}

// card: an LBPaymentCard object. Returns { paid, chargeId, declineCode }.
async function charge(card, amount, currency, description) {
  const stripeCardId = card.get('stripeCardId');
  const paid = await isApproved(stripeCardId);
  const row = new Parse.Object('LBBillingCharge');
  row.set({
    chargeId: 'ch_' + crypto.randomBytes(12).toString('hex'),
    stripeCardId,
    amount,
    currency,
    description,
    status: paid ? 'paid' : 'declined',
  });
  row.setACL(new Parse.ACL());
  await row.save(null, { useMasterKey: true });
  return { paid, chargeId: row.get('chargeId'), declineCode: paid ? null : 'card_declined' };
}

async function refund(chargeId) {
  const row = await new Parse.Query('LBBillingCharge').equalTo('chargeId', chargeId).first({ useMasterKey: true });
  if (row && row.get('status') === 'paid') {
    row.set('status', 'refunded');
    await row.save(null, { useMasterKey: true });
  }
}

module.exports = { charge, refund };
