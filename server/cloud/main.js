// Cloud code of the msegatey backend: a new message is refused when its text already exists
// ("duplicate Message") or when its sender's account is disabled ("acount disabled"); a new one
// saved without "deleted" gets deleted false, as the admin list's query needs.
Parse.Cloud.beforeSave('MSGES', async (request) => {
  if (request.original) return;
  const user = request.user;
  if (user) {
    await user.fetch({ useMasterKey: true });
    if (user.get('disabled') === true) {
      throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'acount disabled');
    }
  }
  const same = await new Parse.Query('MSGES')
    .equalTo('MESSAGE', request.object.get('MESSAGE'))
    .first({ useMasterKey: true });
  if (same) {
    throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'duplicate Message');
  }
  if (request.object.get('deleted') === undefined) request.object.set('deleted', false);
});
